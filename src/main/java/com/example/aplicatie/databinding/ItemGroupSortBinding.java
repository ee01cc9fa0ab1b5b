/*
 * Binds one group row, a LinearLayout with a single required TextView for the group name. With
 * only one child, bind needs no labeled block. It does one lookup and throws immediately if it
 * fails.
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

public final class ItemGroupSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtGroupName;

  private ItemGroupSortBinding(@NonNull LinearLayout rootView, @NonNull TextView txtGroupName) {
    this.rootView = rootView;
    this.txtGroupName = txtGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. attachToRoot is false so the row itself is returned.
    View root = inflater.inflate(R.layout.item_group_sort, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupSortBinding bind(@NonNull View rootView) {
    int id = R.id.txtGroupName;
    TextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
    // A missing txtGroupName produces a message such as Missing required view with ID:
    // com.example.aplicatie:id/txtGroupName.
    if (txtGroupName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast throws ClassCastException if the layout root is not a LinearLayout.
    return new ItemGroupSortBinding((LinearLayout) rootView, txtGroupName);
  }
}
