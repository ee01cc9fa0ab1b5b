/*
 * Binds the item_alarm_history layout, a CardView holding a status strip, an icon inside a
 * FrameLayout container, a status badge, and device, room and time texts. bind finds the seven
 * children by id in field order and builds the binding only if all of them exist. Otherwise it
 * throws with the name of the first missing id. The strip is typed as a plain View, so only View
 * methods such as background or visibility can be used on it without a cast.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemAlarmHistoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout iconAlarmContainer;

  @NonNull
  public final ImageView imgStatusIcon;

  @NonNull
  public final TextView lblStatusBadge;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtRoomName;

  @NonNull
  public final TextView txtTimeInfo;

  @NonNull
  public final View viewStatusStrip;

  private ItemAlarmHistoryBinding(@NonNull CardView rootView,
      @NonNull FrameLayout iconAlarmContainer, @NonNull ImageView imgStatusIcon,
      @NonNull TextView lblStatusBadge, @NonNull TextView txtDeviceName,
      @NonNull TextView txtRoomName, @NonNull TextView txtTimeInfo, @NonNull View viewStatusStrip) {
    this.rootView = rootView;
    this.iconAlarmContainer = iconAlarmContainer;
    this.imgStatusIcon = imgStatusIcon;
    this.lblStatusBadge = lblStatusBadge;
    this.txtDeviceName = txtDeviceName;
    this.txtRoomName = txtRoomName;
    this.txtTimeInfo = txtTimeInfo;
    this.viewStatusStrip = viewStatusStrip;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The card is not added anywhere, and its XML layout attributes are not resolved against a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the CardView itself because attachToRoot is false. The addView call below attaches
    // it when asked, while bind still receives the card rather than the parent.
    View root = inflater.inflate(R.layout.item_alarm_history, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block works like a series of early returns: any null lookup breaks out with id
    // still set to that view. For example, a layout without lblStatusBadge stops at the third
    // check and reports lblStatusBadge.
    missingId: {
      id = R.id.iconAlarmContainer;
      FrameLayout iconAlarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconAlarmContainer == null) {
        break missingId;
      }

      id = R.id.imgStatusIcon;
      ImageView imgStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgStatusIcon == null) {
        break missingId;
      }

      id = R.id.lblStatusBadge;
      TextView lblStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (lblStatusBadge == null) {
        break missingId;
      }

      id = R.id.txtDeviceName;
      TextView txtDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceName == null) {
        break missingId;
      }

      id = R.id.txtRoomName;
      TextView txtRoomName = ViewBindings.findChildViewById(rootView, id);
      if (txtRoomName == null) {
        break missingId;
      }

      id = R.id.txtTimeInfo;
      TextView txtTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeInfo == null) {
        break missingId;
      }

      id = R.id.viewStatusStrip;
      View viewStatusStrip = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusStrip == null) {
        break missingId;
      }

      // Casting to CardView throws ClassCastException if bind is given a root of another type.
      return new ItemAlarmHistoryBinding((CardView) rootView, iconAlarmContainer, imgStatusIcon,
          lblStatusBadge, txtDeviceName, txtRoomName, txtTimeInfo, viewStatusStrip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
