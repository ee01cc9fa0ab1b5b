/*
 * Binds the smart-tile card. It is a CardView with an icon container, a device icon, four texts
 * (name, type, unit, value) and two plain views for a status dot and a status ring. bind walks the
 * eight IDs in a fixed order and builds the binding only after it finds all eight, so every public
 * field is non-null. Both inflate overloads feed their root into that same path.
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

public final class ItemSmartTileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ImageView imgDeviceIcon;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtDeviceType;

  @NonNull
  public final TextView txtDeviceUnit;

  @NonNull
  public final TextView txtDeviceValue;

  /**
   * viewStatusDot and viewStatusRing are typed as plain View, so callers get only View methods,
   * such as background or visibility, unless they cast.
   */
  @NonNull
  public final View viewStatusDot;

  @NonNull
  public final View viewStatusRing;

  private ItemSmartTileBinding(@NonNull CardView rootView, @NonNull FrameLayout iconContainer,
      @NonNull ImageView imgDeviceIcon, @NonNull TextView txtDeviceName,
      @NonNull TextView txtDeviceType, @NonNull TextView txtDeviceUnit,
      @NonNull TextView txtDeviceValue, @NonNull View viewStatusDot,
      @NonNull View viewStatusRing) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.imgDeviceIcon = imgDeviceIcon;
    this.txtDeviceName = txtDeviceName;
    this.txtDeviceType = txtDeviceType;
    this.txtDeviceUnit = txtDeviceUnit;
    this.txtDeviceValue = txtDeviceValue;
    this.viewStatusDot = viewStatusDot;
    this.viewStatusRing = viewStatusRing;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tile is inflated against the parent for its layout params and attached only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_smart_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartTileBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds the ID to report.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. For example, with
    // txtDeviceUnit and viewStatusRing both missing, the first four lookups succeed and the fifth
    // breaks out. The message names txtDeviceUnit, and the remaining lookups are skipped.
    missingId: {
      id = R.id.iconContainer;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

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

      id = R.id.txtDeviceType;
      TextView txtDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceType == null) {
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

      id = R.id.viewStatusDot;
      // Because this lookup is typed as View, a view of any type with this ID passes. The typed
      // lookups above, by contrast, throw ClassCastException on a type mismatch.
      View viewStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusDot == null) {
        break missingId;
      }

      id = R.id.viewStatusRing;
      View viewStatusRing = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusRing == null) {
        break missingId;
      }

      // All eight children have been found by this point; the root must be a CardView, or this
      // cast throws ClassCastException.
      return new ItemSmartTileBinding((CardView) rootView, iconContainer, imgDeviceIcon,
          txtDeviceName, txtDeviceType, txtDeviceUnit, txtDeviceValue, viewStatusDot, viewStatusRing);
    }
    // id holds the ID of the lookup that failed, so the message names exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
