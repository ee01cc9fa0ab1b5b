/*
 * Binds the alarms screen layout to typed fields. inflate creates the view tree and hands its root
 * to bind, which looks up five required children by id in a fixed order. bind throws on the first
 * absent child; otherwise it returns a holder whose final fields, rooted at a FrameLayout, never
 * change.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityAlarmsBinding implements ViewBinding {
  /**
   * bind casts the passed view to FrameLayout, so binding a root of any other type fails with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClearHistory;

  @NonNull
  public final RecyclerView recyclerAlarms;

  /**
   * Typed as SwipeRefreshLayout, so the view with this id must be that class or a subclass.
   * Otherwise the generic lookup in bind fails when its result is assigned.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshAlarms;

  @NonNull
  public final TextView txtPageTitle;

  private ActivityAlarmsBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClearHistory, @NonNull RecyclerView recyclerAlarms,
      @NonNull SwipeRefreshLayout swipeRefreshAlarms, @NonNull TextView txtPageTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearHistory = btnClearHistory;
    this.recyclerAlarms = recyclerAlarms;
    this.swipeRefreshAlarms = swipeRefreshAlarms;
    this.txtPageTitle = txtPageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only for layout params and attaches by hand, so bind always gets the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_alarms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is rewritten before every lookup so that, on a break, it names the view that was missing.
    // Views after the missing one are never searched.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearHistory;
      ImageView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.recyclerAlarms;
      RecyclerView recyclerAlarms = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAlarms == null) {
        break missingId;
      }

      id = R.id.swipeRefreshAlarms;
      SwipeRefreshLayout swipeRefreshAlarms = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshAlarms == null) {
        break missingId;
      }

      id = R.id.txtPageTitle;
      TextView txtPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPageTitle == null) {
        break missingId;
      }

      return new ActivityAlarmsBinding((FrameLayout) rootView, btnBack, btnClearHistory,
          recyclerAlarms, swipeRefreshAlarms, txtPageTitle);
    }
    // Resolves the id to its resource name for the exception message. The exception is a
    // NullPointerException whichever view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
