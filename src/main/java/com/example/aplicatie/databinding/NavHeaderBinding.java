/*
 * Gives typed access to the views of the navigation header layout R.layout.nav_header. inflate
 * builds the layout, attaches it to parent only when asked, and then passes the root to bind. bind
 * requires each header child by ID, in field order, before constructing the instance. The first ID
 * it cannot find is named in a NullPointerException, and no instance is created.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class NavHeaderBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, so bind fails with a cast error if the header's top-level view is
   * any other type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnCloseMenu;

  @NonNull
  public final FrameLayout containerAvatar;

  @NonNull
  public final LinearLayout layoutUserInfo;

  /**
   * menuDeviceBadge and menuDeviceName are required here as well. A header layout without them
   * cannot be bound at all.
   */
  @NonNull
  public final LinearLayout menuDeviceBadge;

  @NonNull
  public final TextView menuDeviceName;

  @NonNull
  public final TextView menuEmail;

  @NonNull
  public final TextView menuUserInitials;

  @NonNull
  public final TextView menuUsername;

  private NavHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnCloseMenu,
      @NonNull FrameLayout containerAvatar, @NonNull LinearLayout layoutUserInfo,
      @NonNull LinearLayout menuDeviceBadge, @NonNull TextView menuDeviceName,
      @NonNull TextView menuEmail, @NonNull TextView menuUserInitials,
      @NonNull TextView menuUsername) {
    this.rootView = rootView;
    this.btnCloseMenu = btnCloseMenu;
    this.containerAvatar = containerAvatar;
    this.layoutUserInfo = layoutUserInfo;
    this.menuDeviceBadge = menuDeviceBadge;
    this.menuDeviceName = menuDeviceName;
    this.menuEmail = menuEmail;
    this.menuUserInitials = menuUserInitials;
    this.menuUsername = menuUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by the addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so the code after this block knows which one failed. For
    // example, if layoutUserInfo is missing, id holds R.id.layoutUserInfo at the break, and the
    // checks after it never run.
    missingId: {
      id = R.id.btnCloseMenu;
      ImageView btnCloseMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMenu == null) {
        break missingId;
      }

      id = R.id.containerAvatar;
      FrameLayout containerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (containerAvatar == null) {
        break missingId;
      }

      id = R.id.layoutUserInfo;
      LinearLayout layoutUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfo == null) {
        break missingId;
      }

      id = R.id.menuDeviceBadge;
      LinearLayout menuDeviceBadge = ViewBindings.findChildViewById(rootView, id);
      if (menuDeviceBadge == null) {
        break missingId;
      }

      id = R.id.menuDeviceName;
      TextView menuDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (menuDeviceName == null) {
        break missingId;
      }

      id = R.id.menuEmail;
      TextView menuEmail = ViewBindings.findChildViewById(rootView, id);
      if (menuEmail == null) {
        break missingId;
      }

      id = R.id.menuUserInitials;
      TextView menuUserInitials = ViewBindings.findChildViewById(rootView, id);
      if (menuUserInitials == null) {
        break missingId;
      }

      id = R.id.menuUsername;
      TextView menuUsername = ViewBindings.findChildViewById(rootView, id);
      if (menuUsername == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last point of failure and happens only after all eight
      // children have been found.
      return new NavHeaderBinding((ConstraintLayout) rootView, btnCloseMenu, containerAvatar,
          layoutUserInfo, menuDeviceBadge, menuDeviceName, menuEmail, menuUserInitials,
          menuUsername);
    }
    // Reached only through a break. The resource name of the failing ID is resolved here for the
    // message thrown next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
