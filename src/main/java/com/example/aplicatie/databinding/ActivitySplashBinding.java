/*
 * Gives typed handles to the views of the activity_splash layout, among them two ImageButtons, two
 * MaterialButtons, four TextViews, an ImageView and an inner LinearLayout, all under a ScrollView
 * root. The inflate overloads end in bind, which checks all ten ids in a fixed order before
 * calling the private constructor, so a returned instance has every field set and non-null. A
 * missing id stops bind at that id and throws a NullPointerException that gives its resource name.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBiometric;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final TextView languageSelector;

  /**
   * An inner LinearLayout found under the ScrollView root, distinct from the root itself.
   */
  @NonNull
  public final LinearLayout layoutLoginRow;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final MaterialButton requestPasswordButton;

  @NonNull
  public final TextView techDescription;

  @NonNull
  public final TextView tvBiometricError;

  @NonNull
  public final TextView tvTitle;

  /**
   * Argument order must match the call in bind: btnBiometric and infoButton are both ImageButtons,
   * and btnLogin and requestPasswordButton are both MaterialButtons, so swapping either pair would
   * still compile but wire each field to the other view.
   */
  private ActivitySplashBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBiometric,
      @NonNull MaterialButton btnLogin, @NonNull ImageButton infoButton,
      @NonNull TextView languageSelector, @NonNull LinearLayout layoutLoginRow,
      @NonNull ImageView logo, @NonNull MaterialButton requestPasswordButton,
      @NonNull TextView techDescription, @NonNull TextView tvBiometricError,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBiometric = btnBiometric;
    this.btnLogin = btnLogin;
    this.infoButton = infoButton;
    this.languageSelector = languageSelector;
    this.layoutLoginRow = layoutLoginRow;
    this.logo = logo;
    this.requestPasswordButton = requestPasswordButton;
    this.techDescription = techDescription;
    this.tvBiometricError = tvBiometricError;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so layout params from the root element in the layout
    // file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params; with attachToParent true it
    // must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnBiometric;
      // Ten lookups run in the order of the fields; if btnBiometric and tvTitle are both missing,
      // the error names btnBiometric and tvTitle is never looked up.
      ImageButton btnBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnBiometric == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.infoButton;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.languageSelector;
      TextView languageSelector = ViewBindings.findChildViewById(rootView, id);
      if (languageSelector == null) {
        break missingId;
      }

      id = R.id.layoutLoginRow;
      LinearLayout layoutLoginRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginRow == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.requestPasswordButton;
      MaterialButton requestPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (requestPasswordButton == null) {
        break missingId;
      }

      id = R.id.techDescription;
      TextView techDescription = ViewBindings.findChildViewById(rootView, id);
      if (techDescription == null) {
        break missingId;
      }

      id = R.id.tvBiometricError;
      TextView tvBiometricError = ViewBindings.findChildViewById(rootView, id);
      if (tvBiometricError == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException when the bound root is not a ScrollView, even after all ten
      // children were found.
      return new ActivitySplashBinding((ScrollView) rootView, btnBiometric, btnLogin, infoButton,
          languageSelector, layoutLoginRow, logo, requestPasswordButton, techDescription,
          tvBiometricError, tvTitle);
    }
    // Runs only after a break, with id holding the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
