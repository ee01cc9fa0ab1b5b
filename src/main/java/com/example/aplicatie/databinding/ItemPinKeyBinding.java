/*
 * Wraps a PIN-key layout that is a single TextView, so the binding holds only that root and does
 * no child lookups. inflate builds the view and hands it to bind, which checks it for null and
 * casts it.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.aplicatie.R;

public final class ItemPinKeyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemPinKeyBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPinKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPinKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is acceptable only while attachToParent is false; otherwise addView throws.
    View root = inflater.inflate(R.layout.item_pin_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPinKeyBinding bind(@NonNull View rootView) {
    // Even though the parameter is annotated NonNull, a null root is caught here and reported as a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new ItemPinKeyBinding((TextView) rootView);
  }
}
