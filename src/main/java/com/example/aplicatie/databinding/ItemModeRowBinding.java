/*
 * Binds the mode-row layout and exposes its check image, its label and the row container. Both
 * inflate overloads pass the inflated root to bind. bind confirms that the image and the label
 * exist below that root before it builds the object. The root is held twice, as rootView and as
 * rootModeRow, so both fields point to one view.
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

public final class ItemModeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgModeCheck;

  @NonNull
  public final LinearLayout rootModeRow;

  @NonNull
  public final TextView txtModeLabel;

  private ItemModeRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgModeCheck,
      @NonNull LinearLayout rootModeRow, @NonNull TextView txtModeLabel) {
    this.rootView = rootView;
    this.imgModeCheck = imgModeCheck;
    // rootModeRow gets the same LinearLayout object as rootView, so a change made through either
    // field affects the same view.
    this.rootModeRow = rootModeRow;
    this.txtModeLabel = txtModeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only shapes the layout params; the row is attached to it only through the
    // addView below.
    View root = inflater.inflate(R.layout.item_mode_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModeRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds the ID to report.
    int id;
    missingId: {
      id = R.id.imgModeCheck;
      ImageView imgModeCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgModeCheck == null) {
        break missingId;
      }

      // The row container is the root itself, so it needs no lookup and can never be the ID
      // reported as missing. A non-LinearLayout root throws ClassCastException here.
      LinearLayout rootModeRow = (LinearLayout) rootView;

      id = R.id.txtModeLabel;
      TextView txtModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtModeLabel == null) {
        break missingId;
      }

      return new ItemModeRowBinding((LinearLayout) rootView, imgModeCheck, rootModeRow,
          txtModeLabel);
    }
    // id still holds the lookup that failed, imgModeCheck or txtModeLabel, and the message names
    // that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
