/*
 * Holds typed references to the views of the admin panel layout. Either inflate overload creates
 * the view tree and hands its root to bind. bind finds each of the nine required children by id in
 * a fixed order, stops at the first one that is absent and throws an exception naming it.
 * Otherwise it builds a holder whose final fields are set once in the private constructor.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityAdminPanelBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot. bind casts the passed view to
   * LinearLayout, so a root of any other class fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClients;

  @NonNull
  public final ImageView btnScan;

  @NonNull
  public final EditText edtSearch;

  @NonNull
  public final ProgressBar progressBarScan;

  @NonNull
  public final RecyclerView recyclerAdmin;

  @NonNull
  public final Spinner spinFilterGroup;

  @NonNull
  public final Spinner spinFilterRoom;

  @NonNull
  public final Spinner spinFilterType;

  /**
   * Only reachable through bind, which has already checked that every argument is non-null.
   */
  private ActivityAdminPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClients, @NonNull ImageView btnScan, @NonNull EditText edtSearch,
      @NonNull ProgressBar progressBarScan, @NonNull RecyclerView recyclerAdmin,
      @NonNull Spinner spinFilterGroup, @NonNull Spinner spinFilterRoom,
      @NonNull Spinner spinFilterType) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClients = btnClients;
    this.btnScan = btnScan;
    this.edtSearch = edtSearch;
    this.progressBarScan = progressBarScan;
    this.recyclerAdmin = recyclerAdmin;
    this.spinFilterGroup = spinFilterGroup;
    this.spinFilterRoom = spinFilterRoom;
    this.spinFilterType = spinFilterType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no parent-derived layout params
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when a parent is given, so the parent only supplies
    // layout params and the root is added by hand below. This way bind receives the layout's own
    // root instead of the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_admin_panel, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id holding the missing
    // view's id. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClients;
      ImageView btnClients = ViewBindings.findChildViewById(rootView, id);
      if (btnClients == null) {
        break missingId;
      }

      id = R.id.btnScan;
      ImageView btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      EditText edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.progressBarScan;
      ProgressBar progressBarScan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScan == null) {
        break missingId;
      }

      id = R.id.recyclerAdmin;
      RecyclerView recyclerAdmin = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAdmin == null) {
        break missingId;
      }

      id = R.id.spinFilterGroup;
      Spinner spinFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (spinFilterGroup == null) {
        break missingId;
      }

      id = R.id.spinFilterRoom;
      Spinner spinFilterRoom = ViewBindings.findChildViewById(rootView, id);
      if (spinFilterRoom == null) {
        break missingId;
      }

      id = R.id.spinFilterType;
      Spinner spinFilterType = ViewBindings.findChildViewById(rootView, id);
      if (spinFilterType == null) {
        break missingId;
      }

      return new ActivityAdminPanelBinding((LinearLayout) rootView, btnBack, btnClients, btnScan,
          edtSearch, progressBarScan, recyclerAdmin, spinFilterGroup, spinFilterRoom,
          spinFilterType);
    }
    // Turns the numeric id into its package:type/name form for the message. For example, a layout
    // lacking btnScan yields a message ending in that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
