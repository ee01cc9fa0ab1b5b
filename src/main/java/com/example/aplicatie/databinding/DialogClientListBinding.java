/*
 * Binds the client list dialog, a LinearLayout holding a single RecyclerView. inflate builds the
 * layout and hands its root to bind, which resolves the list by ID and wraps it with the root.
 * Callers set the list's adapter and layout through recyclerClients and show getRoot.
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

public final class DialogClientListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerClients;

  private DialogClientListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerClients) {
    this.rootView = rootView;
    this.recyclerClients = recyclerClients;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClientListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClientListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_client_list, parent, false);
    // attachToParent set to true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClientListBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // With a single lookup, reaching the throw always means id equals R.id.recyclerClients.
    missingId: {
      id = R.id.recyclerClients;
      RecyclerView recyclerClients = ViewBindings.findChildViewById(rootView, id);
      if (recyclerClients == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new DialogClientListBinding((LinearLayout) rootView, recyclerClients);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
