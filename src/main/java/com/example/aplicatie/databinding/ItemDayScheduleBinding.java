/*
 * Holds one inflated day-schedule card and its five child views: a LinearLayout container, a day
 * label, empty-state and more-events labels, and an indicator view. Both inflate overloads end in
 * bind. bind checks each child in a fixed order and either builds the holder or throws for the
 * first missing id.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemDayScheduleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout layoutEventsContainer;

  @NonNull
  public final TextView txtDayName;

  @NonNull
  public final TextView txtEmptyState;

  @NonNull
  public final TextView txtMoreEvents;

  /**
   * Typed as a plain View, so any widget carrying this id passes the lookup.
   */
  @NonNull
  public final View viewIndicator;

  private ItemDayScheduleBinding(@NonNull CardView rootView,
      @NonNull LinearLayout layoutEventsContainer, @NonNull TextView txtDayName,
      @NonNull TextView txtEmptyState, @NonNull TextView txtMoreEvents,
      @NonNull View viewIndicator) {
    this.rootView = rootView;
    this.layoutEventsContainer = layoutEventsContainer;
    this.txtDayName = txtDayName;
    this.txtEmptyState = txtEmptyState;
    this.txtMoreEvents = txtMoreEvents;
    this.viewIndicator = viewIndicator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root is inflated detached and without layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned root is the card itself. Attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.item_day_schedule, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayScheduleBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // The order of checks decides which id is reported. If both txtDayName and txtMoreEvents are
    // absent, the break happens at txtDayName and only that name appears.
    missingId: {
      id = R.id.layoutEventsContainer;
      LinearLayout layoutEventsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventsContainer == null) {
        break missingId;
      }

      id = R.id.txtDayName;
      TextView txtDayName = ViewBindings.findChildViewById(rootView, id);
      if (txtDayName == null) {
        break missingId;
      }

      id = R.id.txtEmptyState;
      TextView txtEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyState == null) {
        break missingId;
      }

      id = R.id.txtMoreEvents;
      TextView txtMoreEvents = ViewBindings.findChildViewById(rootView, id);
      if (txtMoreEvents == null) {
        break missingId;
      }

      id = R.id.viewIndicator;
      View viewIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewIndicator == null) {
        break missingId;
      }

      // Casting the root to CardView throws ClassCastException if the layout root is another view
      // type.
      return new ItemDayScheduleBinding((CardView) rootView, layoutEventsContainer, txtDayName,
          txtEmptyState, txtMoreEvents, viewIndicator);
    }
    // id is the last id assigned before the break, converted to a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
