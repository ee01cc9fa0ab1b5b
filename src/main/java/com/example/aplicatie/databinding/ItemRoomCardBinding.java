/*
 * Binds the room-card layout, a CardView with an alarm badge, a background image, a device-count
 * text and a room-name text. bind looks up the four children under the root and builds the binding
 * only when all four are present. Otherwise it throws and names the first missing ID. The inflate
 * overloads only inflate the layout and pass its root to bind.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemRoomCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout badgeAlarm;

  @NonNull
  public final ImageView imgRoomBackground;

  @NonNull
  public final TextView txtDeviceCount;

  @NonNull
  public final TextView txtRoomName;

  private ItemRoomCardBinding(@NonNull CardView rootView, @NonNull LinearLayout badgeAlarm,
      @NonNull ImageView imgRoomBackground, @NonNull TextView txtDeviceCount,
      @NonNull TextView txtRoomName) {
    this.rootView = rootView;
    this.badgeAlarm = badgeAlarm;
    this.imgRoomBackground = imgRoomBackground;
    this.txtDeviceCount = txtDeviceCount;
    this.txtRoomName = txtRoomName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoomCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoomCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated against the parent so that it takes that container's layout params. It
    // is attached only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_room_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoomCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds the ID to report.
    int id;
    // Lookups run in the order badgeAlarm, imgRoomBackground, txtDeviceCount, txtRoomName, and
    // only the first gap is reported. With txtDeviceCount and txtRoomName both missing, the
    // message names txtDeviceCount.
    missingId: {
      id = R.id.badgeAlarm;
      // badgeAlarm must be a LinearLayout in the layout; another view type under this ID throws
      // ClassCastException at this assignment.
      LinearLayout badgeAlarm = ViewBindings.findChildViewById(rootView, id);
      if (badgeAlarm == null) {
        break missingId;
      }

      id = R.id.imgRoomBackground;
      ImageView imgRoomBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgRoomBackground == null) {
        break missingId;
      }

      id = R.id.txtDeviceCount;
      TextView txtDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceCount == null) {
        break missingId;
      }

      id = R.id.txtRoomName;
      TextView txtRoomName = ViewBindings.findChildViewById(rootView, id);
      if (txtRoomName == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new ItemRoomCardBinding((CardView) rootView, badgeAlarm, imgRoomBackground,
          txtDeviceCount, txtRoomName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means the caller sees the qualified resource name of the missing ID rather
    // than a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
