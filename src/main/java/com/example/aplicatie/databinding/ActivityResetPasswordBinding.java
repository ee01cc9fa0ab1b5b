/*
 * Gives typed handles to the views of the activity_reset_password layout: two EditText inputs, a
 * button and a TextView, all under a LinearLayout root. Both inflate overloads end in bind, and
 * bind can also be called on a view that is already inflated. Bind finds every required id before
 * the private constructor stores the views, so a returned instance never holds a null field.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final AppCompatButton resetPasswordButton;

  @NonNull
  public final TextView tvPasswordRequirements;

  private ActivityResetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText confirmPasswordInput, @NonNull EditText newPasswordInput,
      @NonNull AppCompatButton resetPasswordButton, @NonNull TextView tvPasswordRequirements) {
    this.rootView = rootView;
    this.confirmPasswordInput = confirmPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.resetPasswordButton = resetPasswordButton;
    this.tvPasswordRequirements = tvPasswordRequirements;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so the parent only supplies layout params and the root
    // is attached by hand below; with attachToParent true the parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.confirmPasswordInput;
      // Lookups run in field order, so when several views are missing the error names the first,
      // for example confirmPasswordInput ahead of newPasswordInput.
      EditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.resetPasswordButton;
      AppCompatButton resetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      id = R.id.tvPasswordRequirements;
      TextView tvPasswordRequirements = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordRequirements == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout, even when all four
      // children were found.
      return new ActivityResetPasswordBinding((LinearLayout) rootView, confirmPasswordInput,
          newPasswordInput, resetPasswordButton, tvPasswordRequirements);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
