/*
 * Binds the views of the layout_edit_day_sheet layout, whose root is a LinearLayout, to typed
 * final fields. Either inflate overload inflates the layout and hands the root to bind, which
 * finds each child by ID and calls the private constructor only when all are present; otherwise it
 * throws a NullPointerException naming the first missing ID.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

/**
 * Implements ViewBinding, so getRoot gives the sheet's top-level LinearLayout to generic callers.
 */
public final class LayoutEditDaySheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnAddEvent;

  /**
   * Like the other btn-prefixed fields except btnAddEvent, it is typed as TextView rather than
   * Button.
   */
  @NonNull
  public final TextView btnCancelEdit;

  @NonNull
  public final TextView btnDoneEdit;

  @NonNull
  public final TextView btnToggleOff;

  @NonNull
  public final TextView btnToggleOn;

  @NonNull
  public final LinearLayout layoutDeleteTip;

  /**
   * The only field whose type comes from the RecyclerView library; bind fails if the view with
   * this ID is of another class.
   */
  @NonNull
  public final RecyclerView recyclerEditEvents;

  @NonNull
  public final TextView txtNewTime;

  @NonNull
  public final TextView txtSheetTitle;

  /**
   * Only bind calls this, after checking every view, and the arguments must stay in the same order
   * as that call.
   */
  private LayoutEditDaySheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnAddEvent,
      @NonNull TextView btnCancelEdit, @NonNull TextView btnDoneEdit,
      @NonNull TextView btnToggleOff, @NonNull TextView btnToggleOn,
      @NonNull LinearLayout layoutDeleteTip, @NonNull RecyclerView recyclerEditEvents,
      @NonNull TextView txtNewTime, @NonNull TextView txtSheetTitle) {
    this.rootView = rootView;
    this.btnAddEvent = btnAddEvent;
    this.btnCancelEdit = btnCancelEdit;
    this.btnDoneEdit = btnDoneEdit;
    this.btnToggleOff = btnToggleOff;
    this.btnToggleOn = btnToggleOn;
    this.layoutDeleteTip = layoutDeleteTip;
    this.recyclerEditEvents = recyclerEditEvents;
    this.txtNewTime = txtNewTime;
    this.txtSheetTitle = txtSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditDaySheetBinding inflate(@NonNull LayoutInflater inflater) {
    // The sheet is inflated detached; with no parent, layout_ attributes on the root are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditDaySheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred to the next line; when attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_edit_day_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditDaySheetBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported by its ID.
    int id;
    // A failed lookup breaks out of this block and skips the return, leaving id on the ID that
    // failed; for example, a missing txtNewTime leaves id as R.id.txtNewTime.
    missingId: {
      id = R.id.btnAddEvent;
      ImageView btnAddEvent = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEvent == null) {
        break missingId;
      }

      id = R.id.btnCancelEdit;
      TextView btnCancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelEdit == null) {
        break missingId;
      }

      id = R.id.btnDoneEdit;
      TextView btnDoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneEdit == null) {
        break missingId;
      }

      id = R.id.btnToggleOff;
      TextView btnToggleOff = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleOff == null) {
        break missingId;
      }

      id = R.id.btnToggleOn;
      TextView btnToggleOn = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleOn == null) {
        break missingId;
      }

      id = R.id.layoutDeleteTip;
      LinearLayout layoutDeleteTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeleteTip == null) {
        break missingId;
      }

      id = R.id.recyclerEditEvents;
      RecyclerView recyclerEditEvents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEditEvents == null) {
        break missingId;
      }

      id = R.id.txtNewTime;
      TextView txtNewTime = ViewBindings.findChildViewById(rootView, id);
      if (txtNewTime == null) {
        break missingId;
      }

      id = R.id.txtSheetTitle;
      TextView txtSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSheetTitle == null) {
        break missingId;
      }

      // Runs only when all the lookups succeeded; the root is cast to LinearLayout here, so a root
      // of another type throws ClassCastException.
      return new LayoutEditDaySheetBinding((LinearLayout) rootView, btnAddEvent, btnCancelEdit,
          btnDoneEdit, btnToggleOff, btnToggleOn, layoutDeleteTip, recyclerEditEvents, txtNewTime,
          txtSheetTitle);
    }
    // Reached only through a break; the resource name makes the message show which ID is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
