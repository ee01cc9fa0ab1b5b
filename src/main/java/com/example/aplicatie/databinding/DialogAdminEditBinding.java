/*
 * Binds the admin edit dialog, a scrollable form of text fields, auto-complete inputs, spinners, a
 * switch, an add button and three layout containers. inflate builds the tree from the layout and
 * passes its root to bind. bind resolves nineteen child views by ID in a fixed order and stops at
 * the first missing one. Only when all are found does it build the binding. The caller then reads
 * and writes the form through the public final fields and shows getRoot inside a dialog.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class DialogAdminEditBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so getRoot returns that type and bind casts the given view to it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnAddExtraRoom;

  @NonNull
  public final SwitchCompat chkVisible;

  @NonNull
  public final LinearLayout containerExtraRoomChips;

  @NonNull
  public final LinearLayout containerLegend;

  @NonNull
  public final LinearLayout containerNumericConfig;

  @NonNull
  public final EditText edtAlarmVal;

  @NonNull
  public final AutoCompleteTextView edtExtraRoomInput;

  @NonNull
  public final EditText edtLegend;

  @NonNull
  public final EditText edtMax;

  @NonNull
  public final EditText edtMin;

  @NonNull
  public final EditText edtName;

  @NonNull
  public final EditText edtNotifyType;

  @NonNull
  public final AutoCompleteTextView edtRoomName;

  @NonNull
  public final EditText edtSortOrder;

  @NonNull
  public final EditText edtStep;

  @NonNull
  public final EditText edtUnit;

  @NonNull
  public final AutoCompleteTextView inputGroup;

  @NonNull
  public final Spinner spinControl;

  @NonNull
  public final Spinner spinRoomType;

  /**
   * Private, so bind alone creates instances, and only after all nineteen lookups succeed. Every
   * public field therefore refers to a real view for as long as the binding lives.
   */
  private DialogAdminEditBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton btnAddExtraRoom, @NonNull SwitchCompat chkVisible,
      @NonNull LinearLayout containerExtraRoomChips, @NonNull LinearLayout containerLegend,
      @NonNull LinearLayout containerNumericConfig, @NonNull EditText edtAlarmVal,
      @NonNull AutoCompleteTextView edtExtraRoomInput, @NonNull EditText edtLegend,
      @NonNull EditText edtMax, @NonNull EditText edtMin, @NonNull EditText edtName,
      @NonNull EditText edtNotifyType, @NonNull AutoCompleteTextView edtRoomName,
      @NonNull EditText edtSortOrder, @NonNull EditText edtStep, @NonNull EditText edtUnit,
      @NonNull AutoCompleteTextView inputGroup, @NonNull Spinner spinControl,
      @NonNull Spinner spinRoomType) {
    this.rootView = rootView;
    this.btnAddExtraRoom = btnAddExtraRoom;
    this.chkVisible = chkVisible;
    this.containerExtraRoomChips = containerExtraRoomChips;
    this.containerLegend = containerLegend;
    this.containerNumericConfig = containerNumericConfig;
    this.edtAlarmVal = edtAlarmVal;
    this.edtExtraRoomInput = edtExtraRoomInput;
    this.edtLegend = edtLegend;
    this.edtMax = edtMax;
    this.edtMin = edtMin;
    this.edtName = edtName;
    this.edtNotifyType = edtNotifyType;
    this.edtRoomName = edtRoomName;
    this.edtSortOrder = edtSortOrder;
    this.edtStep = edtStep;
    this.edtUnit = edtUnit;
    this.inputGroup = inputGroup;
    this.spinControl = spinControl;
    this.spinRoomType = spinRoomType;
  }

  /**
   * Returns the same ScrollView that bind received, not a new view.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminEditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not resolved against a container,
    // and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on purpose. parent supplies only layout parameters, and attaching is
    // done by hand below so the root can always be passed to bind.
    View root = inflater.inflate(R.layout.dialog_admin_edit, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminEditBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The checks run in a fixed sequence, and the first null stops the search. If edtMax and
    // edtMin are both missing, id holds R.id.edtMax when the block exits, because edtMax is
    // checked first.
    missingId: {
      id = R.id.btnAddExtraRoom;
      // findChildViewById looks for the ID beneath rootView and returns null when nothing matches.
      ImageButton btnAddExtraRoom = ViewBindings.findChildViewById(rootView, id);
      if (btnAddExtraRoom == null) {
        break missingId;
      }

      id = R.id.chkVisible;
      // The generic result is cast to the declared type on assignment. A view with this ID that is
      // not a SwitchCompat throws ClassCastException, not a null.
      SwitchCompat chkVisible = ViewBindings.findChildViewById(rootView, id);
      if (chkVisible == null) {
        break missingId;
      }

      id = R.id.containerExtraRoomChips;
      LinearLayout containerExtraRoomChips = ViewBindings.findChildViewById(rootView, id);
      if (containerExtraRoomChips == null) {
        break missingId;
      }

      id = R.id.containerLegend;
      LinearLayout containerLegend = ViewBindings.findChildViewById(rootView, id);
      if (containerLegend == null) {
        break missingId;
      }

      id = R.id.containerNumericConfig;
      LinearLayout containerNumericConfig = ViewBindings.findChildViewById(rootView, id);
      if (containerNumericConfig == null) {
        break missingId;
      }

      id = R.id.edtAlarmVal;
      EditText edtAlarmVal = ViewBindings.findChildViewById(rootView, id);
      if (edtAlarmVal == null) {
        break missingId;
      }

      id = R.id.edtExtraRoomInput;
      AutoCompleteTextView edtExtraRoomInput = ViewBindings.findChildViewById(rootView, id);
      if (edtExtraRoomInput == null) {
        break missingId;
      }

      id = R.id.edtLegend;
      EditText edtLegend = ViewBindings.findChildViewById(rootView, id);
      if (edtLegend == null) {
        break missingId;
      }

      id = R.id.edtMax;
      EditText edtMax = ViewBindings.findChildViewById(rootView, id);
      if (edtMax == null) {
        break missingId;
      }

      id = R.id.edtMin;
      EditText edtMin = ViewBindings.findChildViewById(rootView, id);
      if (edtMin == null) {
        break missingId;
      }

      id = R.id.edtName;
      EditText edtName = ViewBindings.findChildViewById(rootView, id);
      if (edtName == null) {
        break missingId;
      }

      id = R.id.edtNotifyType;
      EditText edtNotifyType = ViewBindings.findChildViewById(rootView, id);
      if (edtNotifyType == null) {
        break missingId;
      }

      id = R.id.edtRoomName;
      AutoCompleteTextView edtRoomName = ViewBindings.findChildViewById(rootView, id);
      if (edtRoomName == null) {
        break missingId;
      }

      id = R.id.edtSortOrder;
      EditText edtSortOrder = ViewBindings.findChildViewById(rootView, id);
      if (edtSortOrder == null) {
        break missingId;
      }

      id = R.id.edtStep;
      EditText edtStep = ViewBindings.findChildViewById(rootView, id);
      if (edtStep == null) {
        break missingId;
      }

      id = R.id.edtUnit;
      EditText edtUnit = ViewBindings.findChildViewById(rootView, id);
      if (edtUnit == null) {
        break missingId;
      }

      id = R.id.inputGroup;
      AutoCompleteTextView inputGroup = ViewBindings.findChildViewById(rootView, id);
      if (inputGroup == null) {
        break missingId;
      }

      id = R.id.spinControl;
      Spinner spinControl = ViewBindings.findChildViewById(rootView, id);
      if (spinControl == null) {
        break missingId;
      }

      id = R.id.spinRoomType;
      Spinner spinRoomType = ViewBindings.findChildViewById(rootView, id);
      if (spinRoomType == null) {
        break missingId;
      }

      // rootView must be a ScrollView for this cast to succeed.
      return new DialogAdminEditBinding((ScrollView) rootView, btnAddExtraRoom, chkVisible,
          containerExtraRoomChips, containerLegend, containerNumericConfig, edtAlarmVal,
          edtExtraRoomInput, edtLegend, edtMax, edtMin, edtName, edtNotifyType, edtRoomName,
          edtSortOrder, edtStep, edtUnit, inputGroup, spinControl, spinRoomType);
    }
    // Reached only by a break, with id set to the missing view. getResourceName expands that int
    // to the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException with the resource name appended to the
    // fixed text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
