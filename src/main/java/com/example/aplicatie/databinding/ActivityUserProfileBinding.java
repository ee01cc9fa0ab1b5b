/*
 * Turns the activity_user_profile layout into one object holding a typed reference to each named
 * view, so callers reach widgets through fields instead of repeated lookups. Callers go through
 * inflate, which builds the tree and passes it to bind, or call bind on a tree inflated elsewhere.
 * bind resolves every id in a fixed order and wraps four included sub-layouts in their own binding
 * objects. It then either passes all references to the private constructor or throws, naming the
 * first id it could not find. Every field is final, so an instance stays tied to the one tree it
 * was built from.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;

/**
 * Implementing ViewBinding lets generic code get the root through getRoot without knowing which
 * layout is behind it.
 */
public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type narrows View to FrameLayout
   * because bind casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnChangePassword;

  @NonNull
  public final MaterialButton btnDeleteAccount;

  @NonNull
  public final MaterialButton btnExportData;

  @NonNull
  public final MaterialButton btnRemovePin;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSetPin;

  @NonNull
  public final ImageView ivBiometricIcon;

  @NonNull
  public final LinearLayout layoutBiometric;

  /**
   * This is a nested binding, not a View: its own fields reach the views inside the included
   * layout. The phone and user fields below follow the same pattern.
   */
  @NonNull
  public final ItemModernFieldBinding layoutEmailField;

  @NonNull
  public final ItemModernFieldBinding layoutPhoneField;

  @NonNull
  public final LinearLayout layoutPin;

  @NonNull
  public final ItemModernFieldBinding layoutUserField;

  @NonNull
  public final ProgressBar progressBiometric;

  @NonNull
  public final ItemSubscriptionCardBinding subscriptionCard;

  @NonNull
  public final SwitchCompat switchBiometric;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvBiometricHint;

  @NonNull
  public final TextView tvEmailDisplay;

  @NonNull
  public final TextView tvErrorBanner;

  @NonNull
  public final TextView tvFullNameDisplay;

  @NonNull
  public final TextView tvSuccessBanner;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found before any field is set.
   */
  private ActivityUserProfileBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnChangePassword, @NonNull MaterialButton btnDeleteAccount,
      @NonNull MaterialButton btnExportData, @NonNull MaterialButton btnRemovePin,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnSetPin,
      @NonNull ImageView ivBiometricIcon, @NonNull LinearLayout layoutBiometric,
      @NonNull ItemModernFieldBinding layoutEmailField,
      @NonNull ItemModernFieldBinding layoutPhoneField, @NonNull LinearLayout layoutPin,
      @NonNull ItemModernFieldBinding layoutUserField, @NonNull ProgressBar progressBiometric,
      @NonNull ItemSubscriptionCardBinding subscriptionCard,
      @NonNull SwitchCompat switchBiometric, @NonNull TextView tvAvatar,
      @NonNull TextView tvBiometricHint, @NonNull TextView tvEmailDisplay,
      @NonNull TextView tvErrorBanner, @NonNull TextView tvFullNameDisplay,
      @NonNull TextView tvSuccessBanner) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangePassword = btnChangePassword;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnExportData = btnExportData;
    this.btnRemovePin = btnRemovePin;
    this.btnSave = btnSave;
    this.btnSetPin = btnSetPin;
    this.ivBiometricIcon = ivBiometricIcon;
    this.layoutBiometric = layoutBiometric;
    this.layoutEmailField = layoutEmailField;
    this.layoutPhoneField = layoutPhoneField;
    this.layoutPin = layoutPin;
    this.layoutUserField = layoutUserField;
    this.progressBiometric = progressBiometric;
    this.subscriptionCard = subscriptionCard;
    this.switchBiometric = switchBiometric;
    this.tvAvatar = tvAvatar;
    this.tvBiometricHint = tvBiometricHint;
    this.tvEmailDisplay = tvEmailDisplay;
    this.tvErrorBanner = tvErrorBanner;
    this.tvFullNameDisplay = tvFullNameDisplay;
    this.tvSuccessBanner = tvSuccessBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout root's layout_ attributes have no container to resolve against, and
   * the tree stays detached until the caller attaches it.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here even when attachToParent is true keeps the returned view as the layout
    // root rather than the parent. A non-null parent still supplies layout params, and the root is
    // added by hand below.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    // attachToParent true requires a non-null parent; with null, addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads and outside callers end up here, so views are always resolved the
    // same way.
    return bind(root);
  }

  /**
   * Works on a tree inflated anywhere, as long as its root is a FrameLayout and its descendants
   * carry every id below; the root view itself is not searched.
   */
  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting the id that was not found.
    int id;
    // Lookups stop at the first gap. If both btnSave and tvAvatar were absent, only btnSave would
    // be reported, because it is checked first.
    missingId: {
      id = R.id.btnBack;
      // The generic result is cast to the local's type, so a view with this id but another class
      // throws ClassCastException here rather than yielding null.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangePassword;
      LinearLayout btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btnDeleteAccount;
      MaterialButton btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btnExportData;
      MaterialButton btnExportData = ViewBindings.findChildViewById(rootView, id);
      if (btnExportData == null) {
        break missingId;
      }

      id = R.id.btnRemovePin;
      MaterialButton btnRemovePin = ViewBindings.findChildViewById(rootView, id);
      if (btnRemovePin == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSetPin;
      MaterialButton btnSetPin = ViewBindings.findChildViewById(rootView, id);
      if (btnSetPin == null) {
        break missingId;
      }

      id = R.id.ivBiometricIcon;
      ImageView ivBiometricIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBiometricIcon == null) {
        break missingId;
      }

      id = R.id.layoutBiometric;
      LinearLayout layoutBiometric = ViewBindings.findChildViewById(rootView, id);
      if (layoutBiometric == null) {
        break missingId;
      }

      id = R.id.layoutEmailField;
      View layoutEmailField = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmailField == null) {
        break missingId;
      }
      // The view carrying this id is handed to ItemModernFieldBinding.bind, which resolves the
      // views inside it. Anything that call throws surfaces before the later lookups here run.
      ItemModernFieldBinding binding_layoutEmailField = ItemModernFieldBinding.bind(layoutEmailField);

      id = R.id.layoutPhoneField;
      View layoutPhoneField = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoneField == null) {
        break missingId;
      }
      ItemModernFieldBinding binding_layoutPhoneField = ItemModernFieldBinding.bind(layoutPhoneField);

      id = R.id.layoutPin;
      LinearLayout layoutPin = ViewBindings.findChildViewById(rootView, id);
      if (layoutPin == null) {
        break missingId;
      }

      id = R.id.layoutUserField;
      View layoutUserField = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserField == null) {
        break missingId;
      }
      ItemModernFieldBinding binding_layoutUserField = ItemModernFieldBinding.bind(layoutUserField);

      id = R.id.progressBiometric;
      ProgressBar progressBiometric = ViewBindings.findChildViewById(rootView, id);
      if (progressBiometric == null) {
        break missingId;
      }

      id = R.id.subscriptionCard;
      View subscriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionCard == null) {
        break missingId;
      }
      ItemSubscriptionCardBinding binding_subscriptionCard = ItemSubscriptionCardBinding.bind(subscriptionCard);

      id = R.id.switchBiometric;
      SwitchCompat switchBiometric = ViewBindings.findChildViewById(rootView, id);
      if (switchBiometric == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBiometricHint;
      TextView tvBiometricHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBiometricHint == null) {
        break missingId;
      }

      id = R.id.tvEmailDisplay;
      TextView tvEmailDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailDisplay == null) {
        break missingId;
      }

      id = R.id.tvErrorBanner;
      TextView tvErrorBanner = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorBanner == null) {
        break missingId;
      }

      id = R.id.tvFullNameDisplay;
      TextView tvFullNameDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvFullNameDisplay == null) {
        break missingId;
      }

      id = R.id.tvSuccessBanner;
      TextView tvSuccessBanner = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessBanner == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; a root that is not a FrameLayout throws
      // ClassCastException on this cast.
      return new ActivityUserProfileBinding((FrameLayout) rootView, btnBack, btnChangePassword,
          btnDeleteAccount, btnExportData, btnRemovePin, btnSave, btnSetPin, ivBiometricIcon,
          layoutBiometric, binding_layoutEmailField, binding_layoutPhoneField, layoutPin,
          binding_layoutUserField, progressBiometric, binding_subscriptionCard, switchBiometric,
          tvAvatar, tvBiometricHint, tvEmailDisplay, tvErrorBanner, tvFullNameDisplay,
          tvSuccessBanner);
    }
    // The id still holds the value whose lookup failed. getResourceName gives its
    // package:type/entry form, ending in :id/btnBack for that view, which is easier to trace than
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
