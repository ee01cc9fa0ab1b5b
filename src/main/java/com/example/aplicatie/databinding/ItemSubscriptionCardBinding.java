/*
 * Binds the views of the item_subscription_card layout, whose root is a LinearLayout, to typed
 * final fields so callers can reach each view without their own ID lookups. Control runs from
 * either inflate overload into bind, and bind alone calls the private constructor once every view
 * has been found. The fields are assigned once and never reassigned, so a binding stays tied to
 * the one view tree it was built from. If any view cannot be found, no binding is made and bind
 * throws a NullPointerException naming that view's resource.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

/**
 * Implements ViewBinding so generic code can take the card's top-level view from getRoot without
 * knowing this class.
 */
public final class ItemSubscriptionCardBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the View it receives to
   * LinearLayout, so a root of another type throws ClassCastException, and only after every child
   * lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnManageSubscription;

  /**
   * One of seven LinearLayout fields with the chip prefix; each shares its suffix with an ic
   * ImageView field and a tv TextView field, such as chipTrends, icTrends and tvTrends.
   */
  @NonNull
  public final LinearLayout chipAlarmReports;

  @NonNull
  public final LinearLayout chipCopilot;

  @NonNull
  public final LinearLayout chipDataExport;

  @NonNull
  public final LinearLayout chipExcelCsv;

  @NonNull
  public final LinearLayout chipPushAlarms;

  @NonNull
  public final LinearLayout chipRealtime;

  @NonNull
  public final LinearLayout chipTrends;

  @NonNull
  public final ImageView icAlarmReports;

  @NonNull
  public final ImageView icCopilot;

  @NonNull
  public final ImageView icDataExport;

  @NonNull
  public final ImageView icExcelCsv;

  @NonNull
  public final ImageView icPushAlarms;

  @NonNull
  public final ImageView icRealtime;

  @NonNull
  public final ImageView icTrends;

  @NonNull
  public final LinearLayout layoutAdminNote;

  @NonNull
  public final LinearLayout layoutFeaturesGrid;

  @NonNull
  public final LinearLayout layoutUsageBars;

  @NonNull
  public final ImageView subIcon;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View subIconBg;

  @NonNull
  public final FrameLayout subIconFrame;

  @NonNull
  public final TextView tvAlarmReports;

  @NonNull
  public final TextView tvCopilot;

  @NonNull
  public final TextView tvDataExport;

  @NonNull
  public final TextView tvExcelCsv;

  @NonNull
  public final TextView tvFeaturesTitle;

  @NonNull
  public final TextView tvPlcLabel;

  @NonNull
  public final TextView tvPlcNumbers;

  @NonNull
  public final TextView tvPushAlarms;

  @NonNull
  public final TextView tvRealtime;

  @NonNull
  public final TextView tvSeatsLabel;

  @NonNull
  public final TextView tvSeatsNumbers;

  @NonNull
  public final TextView tvSubExpiry;

  @NonNull
  public final TextView tvSubPlanName;

  @NonNull
  public final TextView tvSubSectionTitle;

  @NonNull
  public final TextView tvSubStatusPill;

  @NonNull
  public final TextView tvTrends;

  /**
   * Like viewSeatsBar, typed as plain View rather than a subclass; it shares the Plc part of its
   * name with tvPlcLabel and tvPlcNumbers.
   */
  @NonNull
  public final View viewPlcBar;

  @NonNull
  public final View viewSeatsBar;

  /**
   * Private so that bind is the only way to build an instance, which guarantees every argument was
   * checked for null first. Parameters are positional, so their order must match the call in bind
   * exactly; adding a view means changing the field, this parameter list, the assignments, the
   * lookup in bind and that call.
   */
  private ItemSubscriptionCardBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnManageSubscription, @NonNull LinearLayout chipAlarmReports,
      @NonNull LinearLayout chipCopilot, @NonNull LinearLayout chipDataExport,
      @NonNull LinearLayout chipExcelCsv, @NonNull LinearLayout chipPushAlarms,
      @NonNull LinearLayout chipRealtime, @NonNull LinearLayout chipTrends,
      @NonNull ImageView icAlarmReports, @NonNull ImageView icCopilot,
      @NonNull ImageView icDataExport, @NonNull ImageView icExcelCsv, @NonNull ImageView icPushAlarms,
      @NonNull ImageView icRealtime, @NonNull ImageView icTrends,
      @NonNull LinearLayout layoutAdminNote, @NonNull LinearLayout layoutFeaturesGrid,
      @NonNull LinearLayout layoutUsageBars, @NonNull ImageView subIcon, @NonNull View subIconBg,
      @NonNull FrameLayout subIconFrame, @NonNull TextView tvAlarmReports,
      @NonNull TextView tvCopilot, @NonNull TextView tvDataExport, @NonNull TextView tvExcelCsv,
      @NonNull TextView tvFeaturesTitle, @NonNull TextView tvPlcLabel,
      @NonNull TextView tvPlcNumbers, @NonNull TextView tvPushAlarms, @NonNull TextView tvRealtime,
      @NonNull TextView tvSeatsLabel, @NonNull TextView tvSeatsNumbers,
      @NonNull TextView tvSubExpiry, @NonNull TextView tvSubPlanName,
      @NonNull TextView tvSubSectionTitle, @NonNull TextView tvSubStatusPill,
      @NonNull TextView tvTrends, @NonNull View viewPlcBar, @NonNull View viewSeatsBar) {
    this.rootView = rootView;
    this.btnManageSubscription = btnManageSubscription;
    this.chipAlarmReports = chipAlarmReports;
    this.chipCopilot = chipCopilot;
    this.chipDataExport = chipDataExport;
    this.chipExcelCsv = chipExcelCsv;
    this.chipPushAlarms = chipPushAlarms;
    this.chipRealtime = chipRealtime;
    this.chipTrends = chipTrends;
    this.icAlarmReports = icAlarmReports;
    this.icCopilot = icCopilot;
    this.icDataExport = icDataExport;
    this.icExcelCsv = icExcelCsv;
    this.icPushAlarms = icPushAlarms;
    this.icRealtime = icRealtime;
    this.icTrends = icTrends;
    this.layoutAdminNote = layoutAdminNote;
    this.layoutFeaturesGrid = layoutFeaturesGrid;
    this.layoutUsageBars = layoutUsageBars;
    this.subIcon = subIcon;
    this.subIconBg = subIconBg;
    this.subIconFrame = subIconFrame;
    this.tvAlarmReports = tvAlarmReports;
    this.tvCopilot = tvCopilot;
    this.tvDataExport = tvDataExport;
    this.tvExcelCsv = tvExcelCsv;
    this.tvFeaturesTitle = tvFeaturesTitle;
    this.tvPlcLabel = tvPlcLabel;
    this.tvPlcNumbers = tvPlcNumbers;
    this.tvPushAlarms = tvPushAlarms;
    this.tvRealtime = tvRealtime;
    this.tvSeatsLabel = tvSeatsLabel;
    this.tvSeatsNumbers = tvSeatsNumbers;
    this.tvSubExpiry = tvSubExpiry;
    this.tvSubPlanName = tvSubPlanName;
    this.tvSubSectionTitle = tvSubSectionTitle;
    this.tvSubStatusPill = tvSubStatusPill;
    this.tvTrends = tvTrends;
    this.viewPlcBar = viewPlcBar;
    this.viewSeatsBar = viewSeatsBar;
  }

  /**
   * Returns the same LinearLayout that bind received, not a copy or a new inflation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the card is inflated detached; with no parent,
   * LayoutInflater cannot resolve the root's layout_ attributes against one, and the caller must
   * add the view to a container itself.
   */
  @NonNull
  public static ItemSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent is only used to build the root's layout params,
    // and attaching is done by hand below so both cases go through the same bind call.
    View root = inflater.inflate(R.layout.item_subscription_card, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so if a view is missing the exception comes after the root has already
    // been added to the parent.
    return bind(root);
  }

  /**
   * Works on any view tree that contains every required ID, not only one made by inflate; a view
   * found with the right ID but the wrong class fails with ClassCastException at the assignment,
   * because findChildViewById is generic and the cast happens where its result is stored.
   */
  @NonNull
  public static ItemSubscriptionCardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the error code
    // below, with id still holding the ID that failed. For example, if chipCopilot is absent, the
    // break at its check leaves id equal to R.id.chipCopilot, and every later lookup is skipped.
    missingId: {
      // Setting id before each lookup is what lets a break report the right view; a lookup added
      // without this assignment would blame the previous ID.
      id = R.id.btnManageSubscription;
      Button btnManageSubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnManageSubscription == null) {
        break missingId;
      }

      id = R.id.chipAlarmReports;
      LinearLayout chipAlarmReports = ViewBindings.findChildViewById(rootView, id);
      if (chipAlarmReports == null) {
        break missingId;
      }

      id = R.id.chipCopilot;
      LinearLayout chipCopilot = ViewBindings.findChildViewById(rootView, id);
      if (chipCopilot == null) {
        break missingId;
      }

      id = R.id.chipDataExport;
      LinearLayout chipDataExport = ViewBindings.findChildViewById(rootView, id);
      if (chipDataExport == null) {
        break missingId;
      }

      id = R.id.chipExcelCsv;
      LinearLayout chipExcelCsv = ViewBindings.findChildViewById(rootView, id);
      if (chipExcelCsv == null) {
        break missingId;
      }

      id = R.id.chipPushAlarms;
      LinearLayout chipPushAlarms = ViewBindings.findChildViewById(rootView, id);
      if (chipPushAlarms == null) {
        break missingId;
      }

      id = R.id.chipRealtime;
      LinearLayout chipRealtime = ViewBindings.findChildViewById(rootView, id);
      if (chipRealtime == null) {
        break missingId;
      }

      id = R.id.chipTrends;
      LinearLayout chipTrends = ViewBindings.findChildViewById(rootView, id);
      if (chipTrends == null) {
        break missingId;
      }

      id = R.id.icAlarmReports;
      ImageView icAlarmReports = ViewBindings.findChildViewById(rootView, id);
      if (icAlarmReports == null) {
        break missingId;
      }

      id = R.id.icCopilot;
      ImageView icCopilot = ViewBindings.findChildViewById(rootView, id);
      if (icCopilot == null) {
        break missingId;
      }

      id = R.id.icDataExport;
      ImageView icDataExport = ViewBindings.findChildViewById(rootView, id);
      if (icDataExport == null) {
        break missingId;
      }

      id = R.id.icExcelCsv;
      ImageView icExcelCsv = ViewBindings.findChildViewById(rootView, id);
      if (icExcelCsv == null) {
        break missingId;
      }

      id = R.id.icPushAlarms;
      ImageView icPushAlarms = ViewBindings.findChildViewById(rootView, id);
      if (icPushAlarms == null) {
        break missingId;
      }

      id = R.id.icRealtime;
      ImageView icRealtime = ViewBindings.findChildViewById(rootView, id);
      if (icRealtime == null) {
        break missingId;
      }

      id = R.id.icTrends;
      ImageView icTrends = ViewBindings.findChildViewById(rootView, id);
      if (icTrends == null) {
        break missingId;
      }

      id = R.id.layoutAdminNote;
      LinearLayout layoutAdminNote = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdminNote == null) {
        break missingId;
      }

      id = R.id.layoutFeaturesGrid;
      LinearLayout layoutFeaturesGrid = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeaturesGrid == null) {
        break missingId;
      }

      id = R.id.layoutUsageBars;
      LinearLayout layoutUsageBars = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsageBars == null) {
        break missingId;
      }

      id = R.id.subIcon;
      ImageView subIcon = ViewBindings.findChildViewById(rootView, id);
      if (subIcon == null) {
        break missingId;
      }

      // The plain View type here means any view class with this ID passes the lookup.
      id = R.id.subIconBg;
      View subIconBg = ViewBindings.findChildViewById(rootView, id);
      if (subIconBg == null) {
        break missingId;
      }

      id = R.id.subIconFrame;
      FrameLayout subIconFrame = ViewBindings.findChildViewById(rootView, id);
      if (subIconFrame == null) {
        break missingId;
      }

      id = R.id.tvAlarmReports;
      TextView tvAlarmReports = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmReports == null) {
        break missingId;
      }

      id = R.id.tvCopilot;
      TextView tvCopilot = ViewBindings.findChildViewById(rootView, id);
      if (tvCopilot == null) {
        break missingId;
      }

      id = R.id.tvDataExport;
      TextView tvDataExport = ViewBindings.findChildViewById(rootView, id);
      if (tvDataExport == null) {
        break missingId;
      }

      id = R.id.tvExcelCsv;
      TextView tvExcelCsv = ViewBindings.findChildViewById(rootView, id);
      if (tvExcelCsv == null) {
        break missingId;
      }

      id = R.id.tvFeaturesTitle;
      TextView tvFeaturesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeaturesTitle == null) {
        break missingId;
      }

      id = R.id.tvPlcLabel;
      TextView tvPlcLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcLabel == null) {
        break missingId;
      }

      id = R.id.tvPlcNumbers;
      TextView tvPlcNumbers = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcNumbers == null) {
        break missingId;
      }

      id = R.id.tvPushAlarms;
      TextView tvPushAlarms = ViewBindings.findChildViewById(rootView, id);
      if (tvPushAlarms == null) {
        break missingId;
      }

      id = R.id.tvRealtime;
      TextView tvRealtime = ViewBindings.findChildViewById(rootView, id);
      if (tvRealtime == null) {
        break missingId;
      }

      id = R.id.tvSeatsLabel;
      TextView tvSeatsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatsLabel == null) {
        break missingId;
      }

      id = R.id.tvSeatsNumbers;
      TextView tvSeatsNumbers = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatsNumbers == null) {
        break missingId;
      }

      id = R.id.tvSubExpiry;
      TextView tvSubExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvSubExpiry == null) {
        break missingId;
      }

      id = R.id.tvSubPlanName;
      TextView tvSubPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvSubPlanName == null) {
        break missingId;
      }

      id = R.id.tvSubSectionTitle;
      TextView tvSubSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubStatusPill;
      TextView tvSubStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (tvSubStatusPill == null) {
        break missingId;
      }

      id = R.id.tvTrends;
      TextView tvTrends = ViewBindings.findChildViewById(rootView, id);
      if (tvTrends == null) {
        break missingId;
      }

      id = R.id.viewPlcBar;
      View viewPlcBar = ViewBindings.findChildViewById(rootView, id);
      if (viewPlcBar == null) {
        break missingId;
      }

      id = R.id.viewSeatsBar;
      View viewSeatsBar = ViewBindings.findChildViewById(rootView, id);
      if (viewSeatsBar == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what allows the constructor's
      // parameters to be marked NonNull; the cast of the root to LinearLayout happens here.
      return new ItemSubscriptionCardBinding((LinearLayout) rootView, btnManageSubscription,
          chipAlarmReports, chipCopilot, chipDataExport, chipExcelCsv, chipPushAlarms, chipRealtime,
          chipTrends, icAlarmReports, icCopilot, icDataExport, icExcelCsv, icPushAlarms, icRealtime,
          icTrends, layoutAdminNote, layoutFeaturesGrid, layoutUsageBars, subIcon, subIconBg,
          subIconFrame, tvAlarmReports, tvCopilot, tvDataExport, tvExcelCsv, tvFeaturesTitle,
          tvPlcLabel, tvPlcNumbers, tvPushAlarms, tvRealtime, tvSeatsLabel, tvSeatsNumbers,
          tvSubExpiry, tvSubPlanName, tvSubSectionTitle, tvSubStatusPill, tvTrends, viewPlcBar,
          viewSeatsBar);
    }
    // Reached only through a break, so id is always the first missing view's ID; getResourceName
    // turns it into a name of the form package:id/entry, such as
    // com.example.aplicatie:id/chipCopilot in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers are not forced to catch it, and a
    // layout missing one of these views fails as soon as it is bound rather than later when a
    // field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
