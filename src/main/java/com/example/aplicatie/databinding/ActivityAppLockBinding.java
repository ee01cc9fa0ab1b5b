/*
 * Binds the app lock layout to typed fields. inflate creates the tree under a ConstraintLayout and
 * passes it to bind, which looks up twenty-four required children by id in a fixed order. Ten of
 * them, key0 to key9, are included sub-layouts, and each is wrapped in its own ItemPinKeyBinding
 * as soon as it is found. The first absent view stops the lookup and raises a NullPointerException
 * naming it. Otherwise the private constructor stores every reference in a final field.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityAppLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBiometric;

  @NonNull
  public final ImageButton btnDelete;

  /**
   * The four dot fields are typed as plain View, so any view class satisfies them; bind checks
   * only that they are present.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final View dot4;

  @NonNull
  public final FrameLayout iconContainer;

  /**
   * Each key field is a nested binding, not a view; reach the included view through that binding's
   * getRoot.
   */
  @NonNull
  public final ItemPinKeyBinding key0;

  @NonNull
  public final ItemPinKeyBinding key1;

  @NonNull
  public final ItemPinKeyBinding key2;

  @NonNull
  public final ItemPinKeyBinding key3;

  @NonNull
  public final ItemPinKeyBinding key4;

  @NonNull
  public final ItemPinKeyBinding key5;

  @NonNull
  public final ItemPinKeyBinding key6;

  @NonNull
  public final ItemPinKeyBinding key7;

  @NonNull
  public final ItemPinKeyBinding key8;

  @NonNull
  public final ItemPinKeyBinding key9;

  /**
   * A bare View with no typed content, checked only for presence, like the dots.
   */
  @NonNull
  public final View keyEmptyLeft;

  @NonNull
  public final LinearLayout keypadContainer;

  @NonNull
  public final LinearLayout pinDotsContainer;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvForgotPin;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Argument order must match the call in bind: the bindings for key0 to key9 come between
   * iconContainer and keyEmptyLeft.
   */
  private ActivityAppLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBiometric, @NonNull ImageButton btnDelete, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull View dot4,
      @NonNull FrameLayout iconContainer, @NonNull ItemPinKeyBinding key0,
      @NonNull ItemPinKeyBinding key1, @NonNull ItemPinKeyBinding key2,
      @NonNull ItemPinKeyBinding key3, @NonNull ItemPinKeyBinding key4,
      @NonNull ItemPinKeyBinding key5, @NonNull ItemPinKeyBinding key6,
      @NonNull ItemPinKeyBinding key7, @NonNull ItemPinKeyBinding key8,
      @NonNull ItemPinKeyBinding key9, @NonNull View keyEmptyLeft,
      @NonNull LinearLayout keypadContainer, @NonNull LinearLayout pinDotsContainer,
      @NonNull TextView tvError, @NonNull TextView tvForgotPin, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBiometric = btnBiometric;
    this.btnDelete = btnDelete;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dot4 = dot4;
    this.iconContainer = iconContainer;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyEmptyLeft = keyEmptyLeft;
    this.keypadContainer = keypadContainer;
    this.pinDotsContainer = pinDotsContainer;
    this.tvError = tvError;
    this.tvForgotPin = tvForgotPin;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the root has no parent-derived layout params until the caller attaches
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below so that bind receives this layout's root, not the
    // parent.
    View root = inflater.inflate(R.layout.activity_app_lock, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppLockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order of the fields. id is set before each one, so a break leaves it
    // holding the id of the first missing view.
    missingId: {
      id = R.id.btnBiometric;
      ImageButton btnBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnBiometric == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.dot4;
      View dot4 = ViewBindings.findChildViewById(rootView, id);
      if (dot4 == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      // Typed as FrameLayout, so the view with this id must be a FrameLayout or a subclass;
      // otherwise the assignment from the generic lookup throws a ClassCastException.
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.key0;
      // Found as a plain View, because the type of the included layout's root is left to
      // ItemPinKeyBinding.
      View key0 = ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }
      // Wraps the found include in its own binding right away. Any failure inside
      // ItemPinKeyBinding.bind therefore happens before key1 and later views are searched, and it
      // does not go through the missing-id handling below.
      ItemPinKeyBinding binding_key0 = ItemPinKeyBinding.bind(key0);

      id = R.id.key1;
      View key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key1 = ItemPinKeyBinding.bind(key1);

      id = R.id.key2;
      View key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key2 = ItemPinKeyBinding.bind(key2);

      id = R.id.key3;
      View key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key3 = ItemPinKeyBinding.bind(key3);

      id = R.id.key4;
      View key4 = ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key4 = ItemPinKeyBinding.bind(key4);

      id = R.id.key5;
      View key5 = ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key5 = ItemPinKeyBinding.bind(key5);

      id = R.id.key6;
      View key6 = ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key6 = ItemPinKeyBinding.bind(key6);

      id = R.id.key7;
      View key7 = ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key7 = ItemPinKeyBinding.bind(key7);

      id = R.id.key8;
      View key8 = ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key8 = ItemPinKeyBinding.bind(key8);

      id = R.id.key9;
      View key9 = ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }
      ItemPinKeyBinding binding_key9 = ItemPinKeyBinding.bind(key9);

      // keyEmptyLeft is searched only after all ten keys are found and bound.
      id = R.id.keyEmptyLeft;
      View keyEmptyLeft = ViewBindings.findChildViewById(rootView, id);
      if (keyEmptyLeft == null) {
        break missingId;
      }

      id = R.id.keypadContainer;
      LinearLayout keypadContainer = ViewBindings.findChildViewById(rootView, id);
      if (keypadContainer == null) {
        break missingId;
      }

      id = R.id.pinDotsContainer;
      LinearLayout pinDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinDotsContainer == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvForgotPin;
      TextView tvForgotPin = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPin == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails with a ClassCastException if bind is handed a root of
      // another class, even when all ids are present.
      return new ActivityAppLockBinding((ConstraintLayout) rootView, btnBiometric, btnDelete, dot1,
          dot2, dot3, dot4, iconContainer, binding_key0, binding_key1, binding_key2, binding_key3,
          binding_key4, binding_key5, binding_key6, binding_key7, binding_key8, binding_key9,
          keyEmptyLeft, keypadContainer, pinDotsContainer, tvError, tvForgotPin, tvSubtitle,
          tvTitle);
    }
    // Reached only through a break; getResourceName turns the stored id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException even though the input was non-null. Its message, for
    // example one naming tvTitle, is the only clue to which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
