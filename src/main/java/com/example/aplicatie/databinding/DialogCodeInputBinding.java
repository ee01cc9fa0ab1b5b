/*
 * Binds the code-entry dialog: a code field, an error text, a timer text, a remember-device
 * checkbox, and buttons to verify, resend and change email. inflate builds the tree from the
 * layout and passes its root to bind. bind resolves all seven views by ID before it creates the
 * binding, and throws with the name of the first one missing. Callers then drive the dialog
 * through the public final fields and show getRoot.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class DialogCodeInputBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, not a LinearLayout, so bind casts to that type and getRoot returns
   * it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton changeEmailButton;

  @NonNull
  public final CheckBox chkRememberDevice;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final AppCompatButton resendButton;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final AppCompatButton verifyButton;

  /**
   * Private, so bind alone builds instances, and only after all seven views were found.
   */
  private DialogCodeInputBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton changeEmailButton, @NonNull CheckBox chkRememberDevice,
      @NonNull EditText codeInput, @NonNull TextView errorText,
      @NonNull AppCompatButton resendButton, @NonNull TextView timerText,
      @NonNull AppCompatButton verifyButton) {
    this.rootView = rootView;
    this.changeEmailButton = changeEmailButton;
    this.chkRememberDevice = chkRememberDevice;
    this.codeInput = codeInput;
    this.errorText = errorText;
    this.resendButton = resendButton;
    this.timerText = timerText;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCodeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCodeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; parent only lends layout parameters, and attaching happens explicitly
    // below.
    View root = inflater.inflate(R.layout.dialog_code_input, parent, false);
    // When attachToParent is true, parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCodeInputBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Views are checked in a fixed order. With errorText and timerText both missing, id holds
    // R.id.errorText, the fourth check, when the block exits.
    missingId: {
      id = R.id.changeEmailButton;
      AppCompatButton changeEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButton == null) {
        break missingId;
      }

      id = R.id.chkRememberDevice;
      // The lookup result is cast to CheckBox on assignment. A view with this ID of another class
      // throws ClassCastException, not a null.
      CheckBox chkRememberDevice = ViewBindings.findChildViewById(rootView, id);
      if (chkRememberDevice == null) {
        break missingId;
      }

      id = R.id.codeInput;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.resendButton;
      AppCompatButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.verifyButton;
      AppCompatButton verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or the cast throws ClassCastException.
      return new DialogCodeInputBinding((FrameLayout) rootView, changeEmailButton,
          chkRememberDevice, codeInput, errorText, resendButton, timerText, verifyButton);
    }
    // id still holds the failed lookup, and getResourceName expands it to the full resource name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
