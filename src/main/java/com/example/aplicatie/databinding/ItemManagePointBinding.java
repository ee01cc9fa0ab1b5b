/*
 * Binds one selectable point row, a LinearLayout with a CheckBox and two TextViews for a name and
 * an IP. Both inflate overloads end in bind. bind finds the three children in order, builds the
 * holder when all exist, and otherwise throws NullPointerException naming the first missing id.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemManagePointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only interactive child. Its checked state lives in the view, not in this holder.
   */
  @NonNull
  public final CheckBox chkBox;

  @NonNull
  public final TextView chkIp;

  @NonNull
  public final TextView chkName;

  private ItemManagePointBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chkBox,
      @NonNull TextView chkIp, @NonNull TextView chkName) {
    this.rootView = rootView;
    this.chkBox = chkBox;
    this.chkIp = chkIp;
    this.chkName = chkName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagePointBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManagePointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned root is the row. The parent only shapes its layout
    // params.
    View root = inflater.inflate(R.layout.item_manage_point, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, else addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagePointBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id.
    int id;
    // If chkIp is absent, id equals R.id.chkIp at the break, after chkBox succeeded, and chkName
    // is never searched.
    missingId: {
      id = R.id.chkBox;
      CheckBox chkBox = ViewBindings.findChildViewById(rootView, id);
      if (chkBox == null) {
        break missingId;
      }

      id = R.id.chkIp;
      TextView chkIp = ViewBindings.findChildViewById(rootView, id);
      if (chkIp == null) {
        break missingId;
      }

      id = R.id.chkName;
      TextView chkName = ViewBindings.findChildViewById(rootView, id);
      if (chkName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemManagePointBinding((LinearLayout) rootView, chkBox, chkIp, chkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
