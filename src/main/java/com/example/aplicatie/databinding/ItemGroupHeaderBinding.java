/*
 * Binds a layout whose root is itself a single TextView, used as a group header. No child lookup
 * happens, so bind only checks for null and casts the root.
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

public final class ItemGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView, because the header text is the layout root.
   */
  @NonNull
  public final TextView txtGroupHeader;

  private ItemGroupHeaderBinding(@NonNull TextView rootView, @NonNull TextView txtGroupHeader) {
    this.rootView = rootView;
    this.txtGroupHeader = txtGroupHeader;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the TextView, not the parent.
    View root = inflater.inflate(R.layout.item_group_header, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupHeaderBinding bind(@NonNull View rootView) {
    // Explicit null check, because no lookup on rootView would otherwise catch a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given root is not a TextView.
    TextView txtGroupHeader = (TextView) rootView;

    return new ItemGroupHeaderBinding((TextView) rootView, txtGroupHeader);
  }
}
