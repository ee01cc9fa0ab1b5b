/*
 * Wraps the copilot bottom-sheet layout as a view binding. inflate turns the layout into a view
 * tree and passes its root to bind, which looks up the microphone button and the status text by ID
 * and keeps them, with the root, in one immutable object. Callers reach those views through the
 * public fields and attach getRoot to the sheet.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class BottomSheetCopilotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMicrophone;

  @NonNull
  public final TextView tvStatus;

  private BottomSheetCopilotBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnMicrophone, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnMicrophone = btnMicrophone;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetCopilotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetCopilotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout parameters and adding the view
    // is left to the next step.
    View root = inflater.inflate(R.layout.bottom_sheet_copilot, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetCopilotBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The lookup order decides which ID is reported. With the button present and tvStatus absent,
    // id ends holding R.id.tvStatus.
    missingId: {
      id = R.id.btnMicrophone;
      ImageButton btnMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (btnMicrophone == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast needs a LinearLayout at the top of the bound view tree; any other class throws
      // ClassCastException here.
      return new BottomSheetCopilotBinding((LinearLayout) rootView, btnMicrophone, tvStatus);
    }
    // getResourceName turns the int ID into its full package:type/entry name, so the message names
    // the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
