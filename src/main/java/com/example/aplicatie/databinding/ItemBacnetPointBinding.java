/*
 * Binds the item_bacnet_point layout, a CardView with name, value and details texts and an edit
 * Button, to public final fields. inflate builds the view tree and passes it to bind, and bind can
 * also wrap a tree that already exists. Either path yields a binding only when all four children
 * are present.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ItemBacnetPointBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final TextView pointDetails;

  @NonNull
  public final TextView pointName;

  @NonNull
  public final TextView pointValue;

  private ItemBacnetPointBinding(@NonNull CardView rootView, @NonNull Button btnEdit,
      @NonNull TextView pointDetails, @NonNull TextView pointName, @NonNull TextView pointValue) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.pointDetails = pointDetails;
    this.pointName = pointName;
    this.pointValue = pointValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBacnetPointBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a card with no parent that is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBacnetPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the card rather than the parent, so bind gets
    // the view it casts.
    View root = inflater.inflate(R.layout.item_bacnet_point, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBacnetPointBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup so that the throw after the block can say which view was
    // not found. If btnEdit and pointValue are both absent, only btnEdit is reported, because it
    // is checked first.
    missingId: {
      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.pointDetails;
      TextView pointDetails = ViewBindings.findChildViewById(rootView, id);
      if (pointDetails == null) {
        break missingId;
      }

      id = R.id.pointName;
      TextView pointName = ViewBindings.findChildViewById(rootView, id);
      if (pointName == null) {
        break missingId;
      }

      id = R.id.pointValue;
      TextView pointValue = ViewBindings.findChildViewById(rootView, id);
      if (pointValue == null) {
        break missingId;
      }

      return new ItemBacnetPointBinding((CardView) rootView, btnEdit, pointDetails, pointName,
          pointValue);
    }
    // The message uses the resource name of id instead of its number, so it shows by name which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
