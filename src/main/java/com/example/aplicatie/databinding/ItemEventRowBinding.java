/*
 * Binds one event row, a LinearLayout holding an action badge text and a time text. Both inflate
 * overloads end in bind. bind looks up the two children in order and either builds the holder or
 * throws NullPointerException naming the first absent id.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemEventRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtActionBadge;

  @NonNull
  public final TextView txtTime;

  private ItemEventRowBinding(@NonNull LinearLayout rootView, @NonNull TextView txtActionBadge,
      @NonNull TextView txtTime) {
    this.rootView = rootView;
    this.txtActionBadge = txtActionBadge;
    this.txtTime = txtTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the row is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned root is the row. Attaching, when requested, happens
    // through addView below.
    View root = inflater.inflate(R.layout.item_event_row, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventRowBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // If txtActionBadge is missing, the break leaves id at R.id.txtActionBadge, and txtTime is
    // never searched.
    missingId: {
      id = R.id.txtActionBadge;
      TextView txtActionBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtActionBadge == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new ItemEventRowBinding((LinearLayout) rootView, txtActionBadge, txtTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
