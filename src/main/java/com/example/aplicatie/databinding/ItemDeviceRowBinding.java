/*
 * Wraps one horizontal device row, a LinearLayout with an icon and three texts for the name, value
 * and unit, behind typed fields. Both inflate overloads end in bind. bind resolves the four
 * children in order, builds the holder only when all are present, and otherwise throws with the
 * first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemDeviceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgDeviceIcon;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtDeviceUnit;

  @NonNull
  public final TextView txtDeviceValue;

  private ItemDeviceRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgDeviceIcon,
      @NonNull TextView txtDeviceName, @NonNull TextView txtDeviceUnit,
      @NonNull TextView txtDeviceValue) {
    this.rootView = rootView;
    this.imgDeviceIcon = imgDeviceIcon;
    this.txtDeviceName = txtDeviceName;
    this.txtDeviceUnit = txtDeviceUnit;
    this.txtDeviceValue = txtDeviceValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row has no parent-derived layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives correct layout params while
    // returning the row itself rather than the parent.
    View root = inflater.inflate(R.layout.item_device_row, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceRowBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // The checks run in declaration order. If txtDeviceUnit and txtDeviceValue are both missing,
    // id is R.id.txtDeviceUnit at the break, and that is the one reported.
    missingId: {
      id = R.id.imgDeviceIcon;
      ImageView imgDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgDeviceIcon == null) {
        break missingId;
      }

      id = R.id.txtDeviceName;
      TextView txtDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceName == null) {
        break missingId;
      }

      id = R.id.txtDeviceUnit;
      TextView txtDeviceUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceUnit == null) {
        break missingId;
      }

      id = R.id.txtDeviceValue;
      TextView txtDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new ItemDeviceRowBinding((LinearLayout) rootView, imgDeviceIcon, txtDeviceName,
          txtDeviceUnit, txtDeviceValue);
    }
    // Converts the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
