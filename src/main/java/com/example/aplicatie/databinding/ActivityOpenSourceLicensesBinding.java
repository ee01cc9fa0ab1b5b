/*
 * Binds the open-source licenses screen, whose root is a CoordinatorLayout holding an app bar, a
 * back image, a search EditText, a ChipGroup with several chips, count labels and a RecyclerView.
 * inflate produces the root and passes it to bind, which looks up each of the 15 required views in
 * a fixed order and either builds the binding or throws for the first one missing. Fields are
 * public and final, so callers read views straight from the returned object.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ActivityOpenSourceLicensesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipApache;

  @NonNull
  public final Chip chipApple;

  @NonNull
  public final Chip chipBsd;

  /**
   * bind finds the chips from the root, not from this group, so nothing here checks that each chip
   * field actually sits inside this ChipGroup.
   */
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipMit;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView rvLicenses;

  @NonNull
  public final TextView tvCountApache;

  @NonNull
  public final TextView tvCountApple;

  @NonNull
  public final TextView tvCountBsd;

  @NonNull
  public final TextView tvCountMit;

  @NonNull
  public final TextView tvCountTotal;

  /**
   * Private, so bind is the only way to create an instance, and only after every view has been
   * found non-null.
   */
  private ActivityOpenSourceLicensesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView btnBack, @NonNull Chip chipAll,
      @NonNull Chip chipApache, @NonNull Chip chipApple, @NonNull Chip chipBsd,
      @NonNull ChipGroup chipGroup, @NonNull Chip chipMit, @NonNull EditText etSearch,
      @NonNull RecyclerView rvLicenses, @NonNull TextView tvCountApache,
      @NonNull TextView tvCountApple, @NonNull TextView tvCountBsd, @NonNull TextView tvCountMit,
      @NonNull TextView tvCountTotal) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnBack = btnBack;
    this.chipAll = chipAll;
    this.chipApache = chipApache;
    this.chipApple = chipApple;
    this.chipBsd = chipBsd;
    this.chipGroup = chipGroup;
    this.chipMit = chipMit;
    this.etSearch = etSearch;
    this.rvLicenses = rvLicenses;
    this.tvCountApache = tvCountApache;
    this.tvCountApple = tvCountApple;
    this.tvCountBsd = tvCountBsd;
    this.tvCountMit = tvCountMit;
    this.tvCountTotal = tvCountTotal;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Narrows the ViewBinding return type to CoordinatorLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no parent layout params and the caller must place
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attach stays false so bind receives the layout
    // root rather than the parent.
    View root = inflater.inflate(R.layout.activity_open_source_licenses, parent, false);
    // A true attachToParent requires a non-null parent, or the next call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOpenSourceLicensesBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is set before each lookup so the exit reports the failing one. Example: with chipMit
      // and etSearch both absent, only chipMit is named, because its check runs first.
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.chipAll;
      // The Chip type is inferred from the variable, so a view under this id of another class
      // throws ClassCastException rather than being reported missing.
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipApache;
      Chip chipApache = ViewBindings.findChildViewById(rootView, id);
      if (chipApache == null) {
        break missingId;
      }

      id = R.id.chipApple;
      Chip chipApple = ViewBindings.findChildViewById(rootView, id);
      if (chipApple == null) {
        break missingId;
      }

      id = R.id.chipBsd;
      Chip chipBsd = ViewBindings.findChildViewById(rootView, id);
      if (chipBsd == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipMit;
      Chip chipMit = ViewBindings.findChildViewById(rootView, id);
      if (chipMit == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rvLicenses;
      RecyclerView rvLicenses = ViewBindings.findChildViewById(rootView, id);
      if (rvLicenses == null) {
        break missingId;
      }

      id = R.id.tvCountApache;
      TextView tvCountApache = ViewBindings.findChildViewById(rootView, id);
      if (tvCountApache == null) {
        break missingId;
      }

      id = R.id.tvCountApple;
      TextView tvCountApple = ViewBindings.findChildViewById(rootView, id);
      if (tvCountApple == null) {
        break missingId;
      }

      id = R.id.tvCountBsd;
      TextView tvCountBsd = ViewBindings.findChildViewById(rootView, id);
      if (tvCountBsd == null) {
        break missingId;
      }

      id = R.id.tvCountMit;
      TextView tvCountMit = ViewBindings.findChildViewById(rootView, id);
      if (tvCountMit == null) {
        break missingId;
      }

      id = R.id.tvCountTotal;
      TextView tvCountTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvCountTotal == null) {
        break missingId;
      }

      // The root is cast only after all 15 lookups succeed, so a root that is not a
      // CoordinatorLayout fails with ClassCastException only when no view is missing.
      return new ActivityOpenSourceLicensesBinding((CoordinatorLayout) rootView, appBar, btnBack,
          chipAll, chipApache, chipApple, chipBsd, chipGroup, chipMit, etSearch, rvLicenses,
          tvCountApache, tvCountApple, tvCountBsd, tvCountMit, tvCountTotal);
    }
    // The numeric id is converted to its package:type/name resource name so the message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
