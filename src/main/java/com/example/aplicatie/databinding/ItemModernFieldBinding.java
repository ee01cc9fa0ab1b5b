/*
 * Binds a form-field row: a LinearLayout with an icon, an editable input and a text label. Callers
 * either inflate the layout or pass an existing root to bind. bind resolves the children in the
 * order icon, input, label and stops at the first one missing. The three fields are final, so they
 * keep the same views for the life of the binding.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemModernFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fieldIcon;

  @NonNull
  public final EditText fieldInput;

  @NonNull
  public final TextView fieldLabel;

  private ItemModernFieldBinding(@NonNull LinearLayout rootView, @NonNull ImageView fieldIcon,
      @NonNull EditText fieldInput, @NonNull TextView fieldLabel) {
    this.rootView = rootView;
    this.fieldIcon = fieldIcon;
    this.fieldInput = fieldInput;
    this.fieldLabel = fieldLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModernFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModernFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root correct layout params. The
    // caller decides through attachToParent whether it is added now or later, for example by a
    // list adapter.
    View root = inflater.inflate(R.layout.item_modern_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModernFieldBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds the ID to report.
    int id;
    missingId: {
      // Checks run in declaration order, so if both fieldInput and fieldLabel are absent, only
      // fieldInput is reported.
      id = R.id.fieldIcon;
      ImageView fieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (fieldIcon == null) {
        break missingId;
      }

      id = R.id.fieldInput;
      // findChildViewById is generic, so its result is cast to EditText at this assignment. A view
      // with this ID but another type throws ClassCastException.
      EditText fieldInput = ViewBindings.findChildViewById(rootView, id);
      if (fieldInput == null) {
        break missingId;
      }

      id = R.id.fieldLabel;
      TextView fieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (fieldLabel == null) {
        break missingId;
      }

      return new ItemModernFieldBinding((LinearLayout) rootView, fieldIcon, fieldInput, fieldLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so a caller never holds a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
