/*
 * Binds the admin PIN dialog: a confirm button, a PIN text field and a hint text. inflate builds
 * the layout and passes its root to bind. bind looks up the three views by ID and returns a
 * binding only when all exist, otherwise it throws naming the first missing ID. Callers use the
 * public fields to read the PIN and react to the button, and show getRoot as the dialog content.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;

public final class DialogAdminPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfirmPin;

  @NonNull
  public final EditText inputPin;

  @NonNull
  public final TextView txtPinHint;

  /**
   * Private, so instances come only from bind after all three lookups succeed.
   */
  private DialogAdminPinBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfirmPin, @NonNull EditText inputPin,
      @NonNull TextView txtPinHint) {
    this.rootView = rootView;
    this.btnConfirmPin = btnConfirmPin;
    this.inputPin = inputPin;
    this.txtPinHint = txtPinHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; parent only lends layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_admin_pin, parent, false);
    // A true attachToParent requires a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminPinBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Order matters for the message. With inputPin and txtPinHint both missing, id stops at
    // R.id.inputPin.
    missingId: {
      id = R.id.btnConfirmPin;
      MaterialButton btnConfirmPin = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPin == null) {
        break missingId;
      }

      id = R.id.inputPin;
      EditText inputPin = ViewBindings.findChildViewById(rootView, id);
      if (inputPin == null) {
        break missingId;
      }

      id = R.id.txtPinHint;
      TextView txtPinHint = ViewBindings.findChildViewById(rootView, id);
      if (txtPinHint == null) {
        break missingId;
      }

      // rootView has to be a LinearLayout, or this cast throws ClassCastException.
      return new DialogAdminPinBinding((LinearLayout) rootView, btnConfirmPin, inputPin, txtPinHint);
    }
    // id holds the failed lookup, and getResourceName expands it to the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
