/*
 * Gives typed handles to the 23 named views of the activity_trends layout under a LinearLayout
 * root: three buttons, four inner LinearLayouts, a progress bar, a spinner, a swipe-refresh
 * layout, a TrendChartView, a toolbar and eleven TextViews. Both inflate overloads end in bind,
 * which looks up all 23 ids one after another and calls the private constructor only when every
 * one was found. The first missing id stops the lookups and is reported by resource name in a
 * NullPointerException, so a returned binding never has a null field and its fields never change.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;
import com.example.aplicatie.TrendChartView;

public final class ActivityTrendsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApplyCustom;

  @NonNull
  public final Button btnExportCsv;

  @NonNull
  public final Button btnResetZoom;

  /**
   * One of four inner LinearLayouts alongside customRangeContainer, rangeBar and statsContainer,
   * each found by its own id below the root.
   */
  @NonNull
  public final LinearLayout chartContainer;

  @NonNull
  public final LinearLayout customRangeContainer;

  @NonNull
  public final ProgressBar progressBarTrends;

  @NonNull
  public final LinearLayout rangeBar;

  @NonNull
  public final Spinner spinnerSensor;

  @NonNull
  public final LinearLayout statsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshTrends;

  /**
   * Declared as the app's own TrendChartView, so the view under this id must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final TrendChartView trendChart;

  @NonNull
  public final Toolbar trendToolbar;

  @NonNull
  public final TextView txtCustomFrom;

  @NonNull
  public final TextView txtCustomTo;

  @NonNull
  public final TextView txtTimeFrom;

  @NonNull
  public final TextView txtTimeTo;

  @NonNull
  public final TextView txtTrendAvg;

  @NonNull
  public final TextView txtTrendFirst;

  @NonNull
  public final TextView txtTrendLast;

  @NonNull
  public final TextView txtTrendMax;

  @NonNull
  public final TextView txtTrendMin;

  @NonNull
  public final TextView txtTrendPointName;

  @NonNull
  public final TextView txtTrendsNoData;

  /**
   * Takes the root plus all 23 views, 24 arguments in field order; with eleven TextViews and four
   * LinearLayouts among them, a swapped pair of the same type would compile and silently bind a
   * field to the wrong view.
   */
  private ActivityTrendsBinding(@NonNull LinearLayout rootView, @NonNull Button btnApplyCustom,
      @NonNull Button btnExportCsv, @NonNull Button btnResetZoom,
      @NonNull LinearLayout chartContainer, @NonNull LinearLayout customRangeContainer,
      @NonNull ProgressBar progressBarTrends, @NonNull LinearLayout rangeBar,
      @NonNull Spinner spinnerSensor, @NonNull LinearLayout statsContainer,
      @NonNull SwipeRefreshLayout swipeRefreshTrends, @NonNull TrendChartView trendChart,
      @NonNull Toolbar trendToolbar, @NonNull TextView txtCustomFrom, @NonNull TextView txtCustomTo,
      @NonNull TextView txtTimeFrom, @NonNull TextView txtTimeTo, @NonNull TextView txtTrendAvg,
      @NonNull TextView txtTrendFirst, @NonNull TextView txtTrendLast,
      @NonNull TextView txtTrendMax, @NonNull TextView txtTrendMin,
      @NonNull TextView txtTrendPointName, @NonNull TextView txtTrendsNoData) {
    this.rootView = rootView;
    this.btnApplyCustom = btnApplyCustom;
    this.btnExportCsv = btnExportCsv;
    this.btnResetZoom = btnResetZoom;
    this.chartContainer = chartContainer;
    this.customRangeContainer = customRangeContainer;
    this.progressBarTrends = progressBarTrends;
    this.rangeBar = rangeBar;
    this.spinnerSensor = spinnerSensor;
    this.statsContainer = statsContainer;
    this.swipeRefreshTrends = swipeRefreshTrends;
    this.trendChart = trendChart;
    this.trendToolbar = trendToolbar;
    this.txtCustomFrom = txtCustomFrom;
    this.txtCustomTo = txtCustomTo;
    this.txtTimeFrom = txtTimeFrom;
    this.txtTimeTo = txtTimeTo;
    this.txtTrendAvg = txtTrendAvg;
    this.txtTrendFirst = txtTrendFirst;
    this.txtTrendLast = txtTrendLast;
    this.txtTrendMax = txtTrendMax;
    this.txtTrendMin = txtTrendMin;
    this.txtTrendPointName = txtTrendPointName;
    this.txtTrendsNoData = txtTrendsNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrendsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params from the layout file
    // are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only supplies layout params, and attachToParent
    // true calls addView on it, so it must then be non-null.
    View root = inflater.inflate(R.layout.activity_trends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrendsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnApplyCustom;
      // Lookups follow field order; if txtTimeTo and txtTrendsNoData are both missing, bind breaks
      // at txtTimeTo and the message names it, leaving the later ids unchecked.
      Button btnApplyCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyCustom == null) {
        break missingId;
      }

      id = R.id.btnExportCsv;
      Button btnExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (btnExportCsv == null) {
        break missingId;
      }

      id = R.id.btnResetZoom;
      Button btnResetZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnResetZoom == null) {
        break missingId;
      }

      id = R.id.chartContainer;
      LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.customRangeContainer;
      LinearLayout customRangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (customRangeContainer == null) {
        break missingId;
      }

      id = R.id.progressBarTrends;
      ProgressBar progressBarTrends = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTrends == null) {
        break missingId;
      }

      id = R.id.rangeBar;
      LinearLayout rangeBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeBar == null) {
        break missingId;
      }

      id = R.id.spinnerSensor;
      Spinner spinnerSensor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSensor == null) {
        break missingId;
      }

      id = R.id.statsContainer;
      LinearLayout statsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statsContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshTrends;
      // The SwipeRefreshLayout is looked up as a descendant of the LinearLayout root, not as the
      // root itself, so it must sit somewhere under that root.
      SwipeRefreshLayout swipeRefreshTrends = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTrends == null) {
        break missingId;
      }

      id = R.id.trendChart;
      // findChildViewById returns its result typed only by this assignment, so a view of another
      // class under this id throws ClassCastException here rather than breaking to the
      // missing-view error.
      TrendChartView trendChart = ViewBindings.findChildViewById(rootView, id);
      if (trendChart == null) {
        break missingId;
      }

      id = R.id.trendToolbar;
      // The AppCompat Toolbar class; a view of another Toolbar class under this id fails the same
      // way as trendChart above.
      Toolbar trendToolbar = ViewBindings.findChildViewById(rootView, id);
      if (trendToolbar == null) {
        break missingId;
      }

      id = R.id.txtCustomFrom;
      TextView txtCustomFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomFrom == null) {
        break missingId;
      }

      id = R.id.txtCustomTo;
      TextView txtCustomTo = ViewBindings.findChildViewById(rootView, id);
      if (txtCustomTo == null) {
        break missingId;
      }

      id = R.id.txtTimeFrom;
      TextView txtTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeFrom == null) {
        break missingId;
      }

      id = R.id.txtTimeTo;
      TextView txtTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeTo == null) {
        break missingId;
      }

      id = R.id.txtTrendAvg;
      TextView txtTrendAvg = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendAvg == null) {
        break missingId;
      }

      id = R.id.txtTrendFirst;
      TextView txtTrendFirst = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendFirst == null) {
        break missingId;
      }

      id = R.id.txtTrendLast;
      TextView txtTrendLast = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendLast == null) {
        break missingId;
      }

      id = R.id.txtTrendMax;
      TextView txtTrendMax = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendMax == null) {
        break missingId;
      }

      id = R.id.txtTrendMin;
      TextView txtTrendMin = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendMin == null) {
        break missingId;
      }

      id = R.id.txtTrendPointName;
      TextView txtTrendPointName = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendPointName == null) {
        break missingId;
      }

      id = R.id.txtTrendsNoData;
      TextView txtTrendsNoData = ViewBindings.findChildViewById(rootView, id);
      if (txtTrendsNoData == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout, even when all 23
      // children were found.
      return new ActivityTrendsBinding((LinearLayout) rootView, btnApplyCustom, btnExportCsv,
          btnResetZoom, chartContainer, customRangeContainer, progressBarTrends, rangeBar,
          spinnerSensor, statsContainer, swipeRefreshTrends, trendChart, trendToolbar,
          txtCustomFrom, txtCustomTo, txtTimeFrom, txtTimeTo, txtTrendAvg, txtTrendFirst,
          txtTrendLast, txtTrendMax, txtTrendMin, txtTrendPointName, txtTrendsNoData);
    }
    // Runs only after a break; id still holds whichever of the 23 lookups returned null, and
    // getResourceName turns it into a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
