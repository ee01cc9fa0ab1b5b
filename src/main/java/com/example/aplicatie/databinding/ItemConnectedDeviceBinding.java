/*
 * Wraps one inflated connected-device card and exposes its eight child views as final fields, so
 * callers can set texts, the icon and the revoke button without repeated lookups. Both inflate
 * overloads end in bind. bind finds every required child under the root and then either builds the
 * holder or throws, naming the first id it could not find. All fields point into the one view tree
 * that getRoot returns, and none change after construction.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemConnectedDeviceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView badgeCurrentDevice;

  @NonNull
  public final MaterialButton btnRevoke;

  @NonNull
  public final ImageView imgDeviceIcon;

  @NonNull
  public final TextView txtDeviceDate;

  @NonNull
  public final TextView txtDeviceIp;

  @NonNull
  public final TextView txtDeviceLocation;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtDeviceType;

  /**
   * Private, so instances come only from bind, which has already checked that every argument
   * exists in the tree.
   */
  private ItemConnectedDeviceBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView badgeCurrentDevice, @NonNull MaterialButton btnRevoke,
      @NonNull ImageView imgDeviceIcon, @NonNull TextView txtDeviceDate,
      @NonNull TextView txtDeviceIp, @NonNull TextView txtDeviceLocation,
      @NonNull TextView txtDeviceName, @NonNull TextView txtDeviceType) {
    this.rootView = rootView;
    this.badgeCurrentDevice = badgeCurrentDevice;
    this.btnRevoke = btnRevoke;
    this.imgDeviceIcon = imgDeviceIcon;
    this.txtDeviceDate = txtDeviceDate;
    this.txtDeviceIp = txtDeviceIp;
    this.txtDeviceLocation = txtDeviceLocation;
    this.txtDeviceName = txtDeviceName;
    this.txtDeviceType = txtDeviceType;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout params and the
    // returned view is the card itself. The addView below does the attaching.
    View root = inflater.inflate(R.layout.item_connected_device, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConnectedDeviceBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // Each lookup stores its id before searching, so at a break id still names the view that was
    // not found. For example, a layout without btnRevoke exits with id equal to R.id.btnRevoke,
    // after badgeCurrentDevice was found.
    missingId: {
      id = R.id.badgeCurrentDevice;
      TextView badgeCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (badgeCurrentDevice == null) {
        break missingId;
      }

      id = R.id.btnRevoke;
      MaterialButton btnRevoke = ViewBindings.findChildViewById(rootView, id);
      if (btnRevoke == null) {
        break missingId;
      }

      id = R.id.imgDeviceIcon;
      ImageView imgDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgDeviceIcon == null) {
        break missingId;
      }

      id = R.id.txtDeviceDate;
      TextView txtDeviceDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceDate == null) {
        break missingId;
      }

      id = R.id.txtDeviceIp;
      TextView txtDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceIp == null) {
        break missingId;
      }

      id = R.id.txtDeviceLocation;
      TextView txtDeviceLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceLocation == null) {
        break missingId;
      }

      id = R.id.txtDeviceName;
      TextView txtDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceName == null) {
        break missingId;
      }

      id = R.id.txtDeviceType;
      TextView txtDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a MaterialCardView, even when every
      // child was found.
      return new ItemConnectedDeviceBinding((MaterialCardView) rootView, badgeCurrentDevice,
          btnRevoke, imgDeviceIcon, txtDeviceDate, txtDeviceIp, txtDeviceLocation, txtDeviceName,
          txtDeviceType);
    }
    // getResourceName returns the package:type/entry form, so the message reads like Missing
    // required view with ID: com.example.aplicatie:id/btnRevoke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
