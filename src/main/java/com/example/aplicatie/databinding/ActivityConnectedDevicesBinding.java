/*
 * Binds the connected devices layout to typed fields. inflate builds the tree and passes its root
 * to bind, which searches for six required children by id in a fixed order. bind throws a
 * NullPointerException naming the first absent child; otherwise it stores them all in the final
 * fields of a new holder rooted at a FrameLayout.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityConnectedDevicesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * Required like every other field: a layout without this empty-state container fails in bind
   * rather than leaving a null field.
   */
  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final TextView lblSectionDevices;

  @NonNull
  public final RecyclerView recyclerDevices;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshDevices;

  @NonNull
  public final TextView txtDeviceCount;

  /**
   * Private; bind is the only caller and passes views it has already null-checked.
   */
  private ActivityConnectedDevicesBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnBack, @NonNull LinearLayout layoutEmptyState,
      @NonNull TextView lblSectionDevices, @NonNull RecyclerView recyclerDevices,
      @NonNull SwipeRefreshLayout swipeRefreshDevices, @NonNull TextView txtDeviceCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.layoutEmptyState = layoutEmptyState;
    this.lblSectionDevices = lblSectionDevices;
    this.recyclerDevices = recyclerDevices;
    this.swipeRefreshDevices = swipeRefreshDevices;
    this.txtDeviceCount = txtDeviceCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand instead of through the inflater keeps the returned root as this layout's
    // FrameLayout rather than the parent.
    View root = inflater.inflate(R.layout.activity_connected_devices, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectedDevicesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the view being searched, so a break leaves it holding the first missing one. For
    // example, if recyclerDevices is absent, id is R.id.recyclerDevices, and swipeRefreshDevices
    // and txtDeviceCount are never searched.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.layoutEmptyState;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.lblSectionDevices;
      TextView lblSectionDevices = ViewBindings.findChildViewById(rootView, id);
      if (lblSectionDevices == null) {
        break missingId;
      }

      id = R.id.recyclerDevices;
      RecyclerView recyclerDevices = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDevices == null) {
        break missingId;
      }

      id = R.id.swipeRefreshDevices;
      // The found view must be a SwipeRefreshLayout for the assignment to succeed; a view of
      // another class with this id throws a ClassCastException here.
      SwipeRefreshLayout swipeRefreshDevices = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshDevices == null) {
        break missingId;
      }

      id = R.id.txtDeviceCount;
      TextView txtDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceCount == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout; any other root class throws a
      // ClassCastException.
      return new ActivityConnectedDevicesBinding((FrameLayout) rootView, btnBack, layoutEmptyState,
          lblSectionDevices, recyclerDevices, swipeRefreshDevices, txtDeviceCount);
    }
    // Converts the stored id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
