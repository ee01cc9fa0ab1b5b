/*
 * Binds one device card laid out in a ConstraintLayout, exposing an icon container, an icon and
 * two text fields for the device name and IP. bind does four lookups in order and throws on the
 * first one that fails. The inflate overloads differ only in whether a parent supplies layout
 * params and receives the view.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemDeviceCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView txtDeviceIp;

  @NonNull
  public final TextView txtDeviceName;

  private ItemDeviceCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout iconContainer, @NonNull ImageView imgIcon,
      @NonNull TextView txtDeviceIp, @NonNull TextView txtDeviceName) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.imgIcon = imgIcon;
    this.txtDeviceIp = txtDeviceIp;
    this.txtDeviceName = txtDeviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, and so no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. attachToRoot stays false, so root is the
    // ConstraintLayout itself.
    View root = inflater.inflate(R.layout.item_device_card, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceCardBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // For example, a layout lacking imgIcon breaks with id equal to R.id.imgIcon, after
    // iconContainer was already found.
    missingId: {
      id = R.id.iconContainer;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txtDeviceIp;
      TextView txtDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceIp == null) {
        break missingId;
      }

      id = R.id.txtDeviceName;
      TextView txtDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemDeviceCardBinding((ConstraintLayout) rootView, iconContainer, imgIcon,
          txtDeviceIp, txtDeviceName);
    }
    // Turns the failing id into its package:type/entry name so the exception says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
