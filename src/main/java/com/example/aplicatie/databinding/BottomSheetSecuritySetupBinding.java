/*
 * Binds the security-setup bottom sheet, which holds three buttons and two texts. inflate builds
 * the view tree from the layout and hands its root to bind. bind resolves all five views by ID
 * before creating the binding, so a caller either gets every view or an exception naming the first
 * missing one. The views are then reached through the public final fields, and getRoot is what the
 * caller attaches to the sheet.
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
import com.google.android.material.button.MaterialButton;

public final class BottomSheetSecuritySetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEnableBiometric;

  @NonNull
  public final MaterialButton btnLogoutFromSheet;

  @NonNull
  public final MaterialButton btnSetupPin;

  @NonNull
  public final TextView tvSecurityMessage;

  @NonNull
  public final TextView tvSecurityTitle;

  /**
   * Private, so bind is the only way in, and it calls this only after every lookup returned a
   * view.
   */
  private BottomSheetSecuritySetupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEnableBiometric, @NonNull MaterialButton btnLogoutFromSheet,
      @NonNull MaterialButton btnSetupPin, @NonNull TextView tvSecurityMessage,
      @NonNull TextView tvSecurityTitle) {
    this.rootView = rootView;
    this.btnEnableBiometric = btnEnableBiometric;
    this.btnLogoutFromSheet = btnLogoutFromSheet;
    this.btnSetupPin = btnSetupPin;
    this.tvSecurityMessage = tvSecurityMessage;
    this.tvSecurityTitle = tvSecurityTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSecuritySetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container, and
    // the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSecuritySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. parent only provides layout
    // parameters, and attaching happens explicitly below.
    View root = inflater.inflate(R.layout.bottom_sheet_security_setup, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSecuritySetupBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run in a fixed order. If btnSetupPin and tvSecurityTitle are both missing, the
    // exception names btnSetupPin, because it is checked third and the title fifth.
    missingId: {
      id = R.id.btnEnableBiometric;
      MaterialButton btnEnableBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableBiometric == null) {
        break missingId;
      }

      id = R.id.btnLogoutFromSheet;
      MaterialButton btnLogoutFromSheet = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutFromSheet == null) {
        break missingId;
      }

      id = R.id.btnSetupPin;
      MaterialButton btnSetupPin = ViewBindings.findChildViewById(rootView, id);
      if (btnSetupPin == null) {
        break missingId;
      }

      id = R.id.tvSecurityMessage;
      TextView tvSecurityMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityMessage == null) {
        break missingId;
      }

      id = R.id.tvSecurityTitle;
      TextView tvSecurityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws ClassCastException.
      return new BottomSheetSecuritySetupBinding((LinearLayout) rootView, btnEnableBiometric,
          btnLogoutFromSheet, btnSetupPin, tvSecurityMessage, tvSecurityTitle);
    }
    // id still holds the ID that failed, and getResourceName expands it to its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
