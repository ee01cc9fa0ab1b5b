/*
 * Gives typed handles to the views of the activity_room_detail layout: a collapsing toolbar, a
 * header image, a toolbar, two TextViews and a RecyclerView under a CoordinatorLayout root. The
 * two inflate overloads end in bind, which looks up all six ids in a fixed order and throws on the
 * first one it cannot find. Only after all six are found does the private constructor run, so
 * every public field of a returned instance is non-null and stays fixed for its lifetime.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityRoomDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView imgHeaderBackground;

  @NonNull
  public final RecyclerView recyclerDevices;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtHeaderCount;

  @NonNull
  public final TextView txtRoomTitle;

  private ActivityRoomDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull ImageView imgHeaderBackground, @NonNull RecyclerView recyclerDevices,
      @NonNull Toolbar toolbar, @NonNull TextView txtHeaderCount, @NonNull TextView txtRoomTitle) {
    this.rootView = rootView;
    this.collapsingToolbar = collapsingToolbar;
    this.imgHeaderBackground = imgHeaderBackground;
    this.recyclerDevices = recyclerDevices;
    this.toolbar = toolbar;
    this.txtHeaderCount = txtHeaderCount;
    this.txtRoomTitle = txtRoomTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoomDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater ignores the root's layout params from the layout file; pass a
    // parent to the three-argument overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoomDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root, so the addView below is the only
    // attach step and the binding is built the same way in both cases; a null parent with
    // attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_room_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoomDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.collapsingToolbar;
      // The views are searched for under rootView rather than as rootView itself, and the order of
      // these blocks decides which id is reported; if both toolbar and txtRoomTitle are missing,
      // the message names toolbar.
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.imgHeaderBackground;
      ImageView imgHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgHeaderBackground == null) {
        break missingId;
      }

      id = R.id.recyclerDevices;
      RecyclerView recyclerDevices = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDevices == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is the AppCompat Toolbar class, so a view with this id of another Toolbar class fails
      // the assignment with ClassCastException instead of breaking to the error.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtHeaderCount;
      TextView txtHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderCount == null) {
        break missingId;
      }

      id = R.id.txtRoomTitle;
      TextView txtRoomTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtRoomTitle == null) {
        break missingId;
      }

      // The constructor's arguments follow the field order; txtHeaderCount and txtRoomTitle share
      // a type, so swapping them would compile and bind each field to the other view.
      return new ActivityRoomDetailBinding((CoordinatorLayout) rootView, collapsingToolbar,
          imgHeaderBackground, recyclerDevices, toolbar, txtHeaderCount, txtRoomTitle);
    }
    // Runs only after a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
