/*
 * Binds the dialog_group_sort layout, a LinearLayout root holding one RecyclerView, and exposes
 * that list as a final field. inflate and bind both end in the same lookup, which throws if the
 * list is missing.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class DialogGroupSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerGroupSort;

  private DialogGroupSortBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerGroupSort) {
    this.rootView = rootView;
    this.recyclerGroupSort = recyclerGroupSort;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the new LinearLayout rather than the parent.
    // Attaching happens below, and only when it is requested.
    View root = inflater.inflate(R.layout.dialog_group_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupSortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With only one view to find, the break can be reached only when recyclerGroupSort is missing,
    // so the error always names that id.
    missingId: {
      id = R.id.recyclerGroupSort;
      RecyclerView recyclerGroupSort = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGroupSort == null) {
        break missingId;
      }

      return new DialogGroupSortBinding((LinearLayout) rootView, recyclerGroupSort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
