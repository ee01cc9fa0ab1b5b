/*
 * Turns the bottom_sheet_control layout into one object holding typed references to its thirty
 * named views, rooted in a LinearLayout. inflate builds the tree without attaching it through the
 * inflater and hands it to bind. bind resolves each id in a fixed order and builds the binding
 * only when all are present; otherwise it throws naming the first absent id. The layout groups its
 * controls under several LinearLayout containers, and the binding holds every one of them at once.
 * Showing or hiding a group is up to the caller, and hidden views must still exist for bind to
 * succeed.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.CircularThermostatView;
import com.example.aplicatie.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * As a ViewBinding, the sheet's root is reachable through getRoot, for example to pass as the
 * content view of a dialog or sheet.
 */
public final class BottomSheetControlBinding implements ViewBinding {
  /**
   * Always the same view bind received, cast to LinearLayout; getRoot returns it with that
   * narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton btnMinus;

  @NonNull
  public final FloatingActionButton btnPlus;

  @NonNull
  public final MaterialButton btnSaveControl;

  @NonNull
  public final FloatingActionButton btnThermoMinus;

  @NonNull
  public final FloatingActionButton btnThermoPlus;

  /**
   * Both switch parts are CardView, not a compound button, so these fields hold no checked state;
   * any on/off look has to be set on them by the caller.
   */
  @NonNull
  public final CardView cardSwitchToggle;

  @NonNull
  public final CardView circleSwitchKnob;

  /**
   * Typed as the app's own CircularThermostatView, so callers reach its methods without casting.
   * If the layout had a different class under this id, bind would throw ClassCastException at the
   * lookup.
   */
  @NonNull
  public final CircularThermostatView circularThermostat;

  @NonNull
  public final LinearLayout containerModes;

  @NonNull
  public final ImageView imgSwitchIcon;

  @NonNull
  public final LinearLayout layoutModeCustom;

  /**
   * These containers are all bound regardless of visibility; findViewById also finds views that
   * are GONE, so switching between groups never breaks binding.
   */
  @NonNull
  public final LinearLayout layoutSlider;

  @NonNull
  public final LinearLayout layoutSliderSimple;

  @NonNull
  public final LinearLayout layoutSwitch;

  @NonNull
  public final LinearLayout layoutThermostat;

  @NonNull
  public final TextView lblSimpleValue;

  @NonNull
  public final TextView lblSliderUnit;

  @NonNull
  public final TextView lblSliderValue;

  @NonNull
  public final TextView lblThermoUnit;

  @NonNull
  public final TextView lblThermoValue;

  /**
   * Two independent SeekBars, each keeping its own progress; nothing in this class ties them or
   * their labels together.
   */
  @NonNull
  public final SeekBar seekBarControl;

  @NonNull
  public final SeekBar seekBarSimple;

  @NonNull
  public final ImageView sheetDeviceIcon;

  @NonNull
  public final FrameLayout sheetIconContainer;

  @NonNull
  public final TextView sheetSubtitle;

  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final TextView txtMaxVal;

  @NonNull
  public final TextView txtMinVal;

  @NonNull
  public final TextView txtSwitchLegend;

  @NonNull
  public final TextView txtSwitchStatus;

  /**
   * Private, so only bind creates instances, and only after every one of the thirty lookups
   * returned a view.
   */
  private BottomSheetControlBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton btnMinus, @NonNull FloatingActionButton btnPlus,
      @NonNull MaterialButton btnSaveControl, @NonNull FloatingActionButton btnThermoMinus,
      @NonNull FloatingActionButton btnThermoPlus, @NonNull CardView cardSwitchToggle,
      @NonNull CardView circleSwitchKnob, @NonNull CircularThermostatView circularThermostat,
      @NonNull LinearLayout containerModes, @NonNull ImageView imgSwitchIcon,
      @NonNull LinearLayout layoutModeCustom, @NonNull LinearLayout layoutSlider,
      @NonNull LinearLayout layoutSliderSimple, @NonNull LinearLayout layoutSwitch,
      @NonNull LinearLayout layoutThermostat, @NonNull TextView lblSimpleValue,
      @NonNull TextView lblSliderUnit, @NonNull TextView lblSliderValue,
      @NonNull TextView lblThermoUnit, @NonNull TextView lblThermoValue,
      @NonNull SeekBar seekBarControl, @NonNull SeekBar seekBarSimple,
      @NonNull ImageView sheetDeviceIcon, @NonNull FrameLayout sheetIconContainer,
      @NonNull TextView sheetSubtitle, @NonNull TextView sheetTitle, @NonNull TextView txtMaxVal,
      @NonNull TextView txtMinVal, @NonNull TextView txtSwitchLegend,
      @NonNull TextView txtSwitchStatus) {
    this.rootView = rootView;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.btnSaveControl = btnSaveControl;
    this.btnThermoMinus = btnThermoMinus;
    this.btnThermoPlus = btnThermoPlus;
    this.cardSwitchToggle = cardSwitchToggle;
    this.circleSwitchKnob = circleSwitchKnob;
    this.circularThermostat = circularThermostat;
    this.containerModes = containerModes;
    this.imgSwitchIcon = imgSwitchIcon;
    this.layoutModeCustom = layoutModeCustom;
    this.layoutSlider = layoutSlider;
    this.layoutSliderSimple = layoutSliderSimple;
    this.layoutSwitch = layoutSwitch;
    this.layoutThermostat = layoutThermostat;
    this.lblSimpleValue = lblSimpleValue;
    this.lblSliderUnit = lblSliderUnit;
    this.lblSliderValue = lblSliderValue;
    this.lblThermoUnit = lblThermoUnit;
    this.lblThermoValue = lblThermoValue;
    this.seekBarControl = seekBarControl;
    this.seekBarSimple = seekBarSimple;
    this.sheetDeviceIcon = sheetDeviceIcon;
    this.sheetIconContainer = sheetIconContainer;
    this.sheetSubtitle = sheetSubtitle;
    this.sheetTitle = sheetTitle;
    this.txtMaxVal = txtMaxVal;
    this.txtMinVal = txtMinVal;
    this.txtSwitchLegend = txtSwitchLegend;
    this.txtSwitchStatus = txtSwitchStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetControlBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the sheet root's layout_ attributes are not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root by hand keeps root pointing at the sheet's
    // own LinearLayout. Had the inflater attached it, the call would return the parent instead.
    View root = inflater.inflate(R.layout.bottom_sheet_control, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, so callers that
    // attach must pass a container.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind sees only the freshly inflated tree, whether or not it now has a parent.
    return bind(root);
  }

  @NonNull
  public static BottomSheetControlBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting the id that was not found.
    int id;
    // id is reassigned before each lookup, so after a break it still holds exactly the id that
    // came back null.
    missingId: {
      id = R.id.btnMinus;
      // The generic result is cast to FloatingActionButton on assignment; a view of another class
      // with this id throws ClassCastException rather than breaking out.
      FloatingActionButton btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btnPlus;
      FloatingActionButton btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btnSaveControl;
      MaterialButton btnSaveControl = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveControl == null) {
        break missingId;
      }

      id = R.id.btnThermoMinus;
      FloatingActionButton btnThermoMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnThermoMinus == null) {
        break missingId;
      }

      id = R.id.btnThermoPlus;
      FloatingActionButton btnThermoPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnThermoPlus == null) {
        break missingId;
      }

      id = R.id.cardSwitchToggle;
      CardView cardSwitchToggle = ViewBindings.findChildViewById(rootView, id);
      if (cardSwitchToggle == null) {
        break missingId;
      }

      id = R.id.circleSwitchKnob;
      CardView circleSwitchKnob = ViewBindings.findChildViewById(rootView, id);
      if (circleSwitchKnob == null) {
        break missingId;
      }

      id = R.id.circularThermostat;
      // Returns the custom view as its own type, so the binding exposes the thermostat's API
      // directly.
      CircularThermostatView circularThermostat = ViewBindings.findChildViewById(rootView, id);
      if (circularThermostat == null) {
        break missingId;
      }

      id = R.id.containerModes;
      LinearLayout containerModes = ViewBindings.findChildViewById(rootView, id);
      if (containerModes == null) {
        break missingId;
      }

      id = R.id.imgSwitchIcon;
      ImageView imgSwitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchIcon == null) {
        break missingId;
      }

      id = R.id.layoutModeCustom;
      LinearLayout layoutModeCustom = ViewBindings.findChildViewById(rootView, id);
      if (layoutModeCustom == null) {
        break missingId;
      }

      id = R.id.layoutSlider;
      LinearLayout layoutSlider = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlider == null) {
        break missingId;
      }

      id = R.id.layoutSliderSimple;
      LinearLayout layoutSliderSimple = ViewBindings.findChildViewById(rootView, id);
      if (layoutSliderSimple == null) {
        break missingId;
      }

      id = R.id.layoutSwitch;
      LinearLayout layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch == null) {
        break missingId;
      }

      id = R.id.layoutThermostat;
      LinearLayout layoutThermostat = ViewBindings.findChildViewById(rootView, id);
      if (layoutThermostat == null) {
        break missingId;
      }

      id = R.id.lblSimpleValue;
      TextView lblSimpleValue = ViewBindings.findChildViewById(rootView, id);
      if (lblSimpleValue == null) {
        break missingId;
      }

      id = R.id.lblSliderUnit;
      TextView lblSliderUnit = ViewBindings.findChildViewById(rootView, id);
      if (lblSliderUnit == null) {
        break missingId;
      }

      id = R.id.lblSliderValue;
      TextView lblSliderValue = ViewBindings.findChildViewById(rootView, id);
      if (lblSliderValue == null) {
        break missingId;
      }

      id = R.id.lblThermoUnit;
      TextView lblThermoUnit = ViewBindings.findChildViewById(rootView, id);
      if (lblThermoUnit == null) {
        break missingId;
      }

      id = R.id.lblThermoValue;
      TextView lblThermoValue = ViewBindings.findChildViewById(rootView, id);
      if (lblThermoValue == null) {
        break missingId;
      }

      id = R.id.seekBarControl;
      // Both SeekBars are looked up by separate ids, so swapping their ids in the layout would
      // silently swap which bar each field controls.
      SeekBar seekBarControl = ViewBindings.findChildViewById(rootView, id);
      if (seekBarControl == null) {
        break missingId;
      }

      id = R.id.seekBarSimple;
      SeekBar seekBarSimple = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSimple == null) {
        break missingId;
      }

      id = R.id.sheetDeviceIcon;
      ImageView sheetDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (sheetDeviceIcon == null) {
        break missingId;
      }

      id = R.id.sheetIconContainer;
      FrameLayout sheetIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconContainer == null) {
        break missingId;
      }

      id = R.id.sheetSubtitle;
      TextView sheetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetSubtitle == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      id = R.id.txtMaxVal;
      TextView txtMaxVal = ViewBindings.findChildViewById(rootView, id);
      if (txtMaxVal == null) {
        break missingId;
      }

      id = R.id.txtMinVal;
      TextView txtMinVal = ViewBindings.findChildViewById(rootView, id);
      if (txtMinVal == null) {
        break missingId;
      }

      id = R.id.txtSwitchLegend;
      TextView txtSwitchLegend = ViewBindings.findChildViewById(rootView, id);
      if (txtSwitchLegend == null) {
        break missingId;
      }

      // The final check; passing it means all thirty views exist and the constructor below
      // receives no nulls.
      id = R.id.txtSwitchStatus;
      TextView txtSwitchStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtSwitchStatus == null) {
        break missingId;
      }

      // Casting the root here is what lets getRoot return LinearLayout; a root of another class
      // throws ClassCastException at this point.
      return new BottomSheetControlBinding((LinearLayout) rootView, btnMinus, btnPlus,
          btnSaveControl, btnThermoMinus, btnThermoPlus, cardSwitchToggle, circleSwitchKnob,
          circularThermostat, containerModes, imgSwitchIcon, layoutModeCustom, layoutSlider,
          layoutSliderSimple, layoutSwitch, layoutThermostat, lblSimpleValue, lblSliderUnit,
          lblSliderValue, lblThermoUnit, lblThermoValue, seekBarControl, seekBarSimple,
          sheetDeviceIcon, sheetIconContainer, sheetSubtitle, sheetTitle, txtMaxVal, txtMinVal,
          txtSwitchLegend, txtSwitchStatus);
    }
    // Converts the failed numeric id into its package:type/entry resource name, ending in
    // :id/txtSwitchStatus if that last lookup failed, so the message names the layout entry to
    // add.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a binding with missing fields, so callers can use
    // every field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
