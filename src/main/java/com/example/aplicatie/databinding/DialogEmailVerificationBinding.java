/*
 * Binds the dialog_email_verification layout, a ScrollView holding two CardViews, an email field,
 * a code field, a timer text, titles, subtitles and four MaterialButtons. inflate creates the view
 * tree and hands it to bind. bind looks up all thirteen child views by id and stores them in final
 * fields. The binding only holds references: showing either card, updating the timer and handling
 * clicks are done by code that uses these fields. An instance exists only when every view was
 * found, so none of its fields is null.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogEmailVerificationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnResend;

  @NonNull
  public final MaterialButton btnSendCode;

  @NonNull
  public final MaterialButton btnVerifyCode;

  @NonNull
  public final CardView cardRequest;

  @NonNull
  public final CardView cardVerify;

  @NonNull
  public final TextInputEditText edtCode;

  @NonNull
  public final TextInputEditText edtEmailRequest;

  @NonNull
  public final TextView tvRequestSubtitle;

  @NonNull
  public final TextView tvRequestTitle;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvVerifySubtitle;

  @NonNull
  public final TextView tvVerifyTitle;

  /**
   * Each field is assigned once here and never changes, so a binding always refers to the same
   * view tree.
   */
  private DialogEmailVerificationBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnResend,
      @NonNull MaterialButton btnSendCode, @NonNull MaterialButton btnVerifyCode,
      @NonNull CardView cardRequest, @NonNull CardView cardVerify,
      @NonNull TextInputEditText edtCode, @NonNull TextInputEditText edtEmailRequest,
      @NonNull TextView tvRequestSubtitle, @NonNull TextView tvRequestTitle,
      @NonNull TextView tvTimer, @NonNull TextView tvVerifySubtitle,
      @NonNull TextView tvVerifyTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnResend = btnResend;
    this.btnSendCode = btnSendCode;
    this.btnVerifyCode = btnVerifyCode;
    this.cardRequest = cardRequest;
    this.cardVerify = cardVerify;
    this.edtCode = edtCode;
    this.edtEmailRequest = edtEmailRequest;
    this.tvRequestSubtitle = tvRequestSubtitle;
    this.tvRequestTitle = tvRequestTitle;
    this.tvTimer = tvTimer;
    this.tvVerifySubtitle = tvVerifySubtitle;
    this.tvVerifyTitle = tvVerifyTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmailVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmailVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the inflated ScrollView itself, which bind casts,
    // instead of the parent. A given parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_email_verification, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmailVerificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before it searches, so when one fails and breaks out, id names that
    // view. The order of the lookups decides which id is reported when several are missing. For
    // example, if both btnResend and tvTimer are absent, btnResend is reported, because it is
    // checked second and tvTimer eleventh.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnResend;
      MaterialButton btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.btnSendCode;
      MaterialButton btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.btnVerifyCode;
      MaterialButton btnVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyCode == null) {
        break missingId;
      }

      id = R.id.cardRequest;
      CardView cardRequest = ViewBindings.findChildViewById(rootView, id);
      if (cardRequest == null) {
        break missingId;
      }

      id = R.id.cardVerify;
      CardView cardVerify = ViewBindings.findChildViewById(rootView, id);
      if (cardVerify == null) {
        break missingId;
      }

      id = R.id.edtCode;
      TextInputEditText edtCode = ViewBindings.findChildViewById(rootView, id);
      if (edtCode == null) {
        break missingId;
      }

      id = R.id.edtEmailRequest;
      TextInputEditText edtEmailRequest = ViewBindings.findChildViewById(rootView, id);
      if (edtEmailRequest == null) {
        break missingId;
      }

      id = R.id.tvRequestSubtitle;
      TextView tvRequestSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestSubtitle == null) {
        break missingId;
      }

      id = R.id.tvRequestTitle;
      TextView tvRequestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestTitle == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tvVerifySubtitle;
      TextView tvVerifySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifySubtitle == null) {
        break missingId;
      }

      id = R.id.tvVerifyTitle;
      TextView tvVerifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyTitle == null) {
        break missingId;
      }

      // The ScrollView cast depends on the layout's root type. Calling bind with a root of another
      // type throws ClassCastException here.
      return new DialogEmailVerificationBinding((ScrollView) rootView, btnCancel, btnResend,
          btnSendCode, btnVerifyCode, cardRequest, cardVerify, edtCode, edtEmailRequest,
          tvRequestSubtitle, tvRequestTitle, tvTimer, tvVerifySubtitle, tvVerifyTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. The
    // NullPointerException carries that name to the caller.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
