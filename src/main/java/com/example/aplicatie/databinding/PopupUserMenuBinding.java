/*
 * Gives typed access to the text items of the popup user menu layout R.layout.popup_user_menu.
 * inflate builds the layout, attaches it when asked, and then passes the root to bind. bind
 * requires five child TextViews by ID, in order, and throws a NullPointerException naming the
 * first one that is absent.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class PopupUserMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView menuAlarmHistory;

  @NonNull
  public final TextView menuContact;

  @NonNull
  public final TextView menuLogout;

  @NonNull
  public final TextView menuPasswordRecovery;

  @NonNull
  public final TextView menuProfile;

  /**
   * Refers to the same object as rootView, so changes made through either field affect the same
   * view.
   */
  @NonNull
  public final LinearLayout popupMenuLayout;

  private PopupUserMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView menuAlarmHistory, @NonNull TextView menuContact,
      @NonNull TextView menuLogout, @NonNull TextView menuPasswordRecovery,
      @NonNull TextView menuProfile, @NonNull LinearLayout popupMenuLayout) {
    this.rootView = rootView;
    this.menuAlarmHistory = menuAlarmHistory;
    this.menuContact = menuContact;
    this.menuLogout = menuLogout;
    this.menuPasswordRecovery = menuPasswordRecovery;
    this.menuProfile = menuProfile;
    this.popupMenuLayout = popupMenuLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupUserMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupUserMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. With attachToParent true, parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.popup_user_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only five lookups can fail here, and the last field is taken from rootView itself.
   */
  @NonNull
  public static PopupUserMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.menuAlarmHistory;
      TextView menuAlarmHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuAlarmHistory == null) {
        break missingId;
      }

      id = R.id.menuContact;
      TextView menuContact = ViewBindings.findChildViewById(rootView, id);
      if (menuContact == null) {
        break missingId;
      }

      id = R.id.menuLogout;
      TextView menuLogout = ViewBindings.findChildViewById(rootView, id);
      if (menuLogout == null) {
        break missingId;
      }

      id = R.id.menuPasswordRecovery;
      TextView menuPasswordRecovery = ViewBindings.findChildViewById(rootView, id);
      if (menuPasswordRecovery == null) {
        break missingId;
      }

      id = R.id.menuProfile;
      TextView menuProfile = ViewBindings.findChildViewById(rootView, id);
      if (menuProfile == null) {
        break missingId;
      }

      // popupMenuLayout is not looked up because it is the root view passed in. It is cast to
      // LinearLayout just as rootView is for the constructor.
      LinearLayout popupMenuLayout = (LinearLayout) rootView;

      return new PopupUserMenuBinding((LinearLayout) rootView, menuAlarmHistory, menuContact,
          menuLogout, menuPasswordRecovery, menuProfile, popupMenuLayout);
    }
    // id holds whichever of the five text IDs failed, since it is reassigned before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
