package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemLicenseRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A FrameLayout rather than an image, so the lookup succeeds only if the view with this id is
   * castable to FrameLayout, otherwise ClassCastException.
   */
  @NonNull
  public final FrameLayout iconBg;

  @NonNull
  public final TextView tvCopyright;

  @NonNull
  public final TextView tvLibName;

  @NonNull
  public final TextView tvLicenseBadge;

  @NonNull
  public final TextView tvVersion;

  private ItemLicenseRowBinding(@NonNull CardView rootView, @NonNull FrameLayout iconBg,
      @NonNull TextView tvCopyright, @NonNull TextView tvLibName,
      @NonNull TextView tvLicenseBadge, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.iconBg = iconBg;
    this.tvCopyright = tvCopyright;
    this.tvLibName = tvLibName;
    this.tvLicenseBadge = tvLicenseBadge;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLicenseRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the card is inflated detached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLicenseRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout params. attachToRoot is false so the card itself is
    // returned.
    View root = inflater.inflate(R.layout.item_license_row, parent, false);
    if (attachToParent) {
      // addView throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLicenseRowBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // Lookups run in declaration order. A layout missing tvLibName and tvVersion breaks at
    // tvLibName, after iconBg and tvCopyright were found, so only tvLibName is reported.
    missingId: {
      id = R.id.iconBg;
      FrameLayout iconBg = ViewBindings.findChildViewById(rootView, id);
      if (iconBg == null) {
        break missingId;
      }

      id = R.id.tvCopyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      id = R.id.tvLibName;
      TextView tvLibName = ViewBindings.findChildViewById(rootView, id);
      if (tvLibName == null) {
        break missingId;
      }

      id = R.id.tvLicenseBadge;
      TextView tvLicenseBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseBadge == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView, even with all five children
      // found.
      return new ItemLicenseRowBinding((CardView) rootView, iconBg, tvCopyright, tvLibName,
          tvLicenseBadge, tvVersion);
    }
    // Converts the id still held from the break into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
