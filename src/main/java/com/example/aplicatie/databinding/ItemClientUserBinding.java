/*
 * Binds the item_client_user layout, a LinearLayout with email and username TextViews, to typed
 * final fields. inflate builds the view and attaches it if asked, then bind finds both children.
 * bind returns the binding or throws an exception naming the first child that is absent.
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

public final class ItemClientUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtUsername;

  private ItemClientUserBinding(@NonNull LinearLayout rootView, @NonNull TextView txtEmail,
      @NonNull TextView txtUsername) {
    this.rootView = rootView;
    this.txtEmail = txtEmail;
    this.txtUsername = txtUsername;
  }

  /**
   * Returns the root as a LinearLayout, a narrower type than ViewBinding's View, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the call returns the LinearLayout rather than the parent.
    // Attaching, when requested, is done on the next lines.
    View root = inflater.inflate(R.layout.item_client_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // txtEmail is checked before txtUsername, so if both are missing the error names txtEmail.
    missingId: {
      id = R.id.txtEmail;
      TextView txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      TextView txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      return new ItemClientUserBinding((LinearLayout) rootView, txtEmail, txtUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
