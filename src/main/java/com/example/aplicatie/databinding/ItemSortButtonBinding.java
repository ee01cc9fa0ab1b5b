/*
 * Wraps the sort-button layout, whose root is a LinearLayout. The binding exposes no child views,
 * so it holds only the root. The inflate overloads produce that root, and bind checks it for null
 * and casts it.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.aplicatie.R;

public final class ItemSortButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemSortButtonBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSortButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation; the view is added to it only when
    // attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_sort_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortButtonBinding bind(@NonNull View rootView) {
    // Although the parameter is annotated NonNull, a null root is caught here and reported as a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout makes this cast throw ClassCastException.
    return new ItemSortButtonBinding((LinearLayout) rootView);
  }
}
