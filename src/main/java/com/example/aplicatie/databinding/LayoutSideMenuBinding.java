/*
 * Gives typed access to the views of the side-menu layout. Callers either call inflate, which
 * builds R.layout.layout_side_menu and passes its root to bind, or call bind directly on a root
 * they already have. bind looks up each required child by ID in a fixed order and hands them all
 * to the private constructor. If any lookup comes back empty, bind stops at that ID and throws. An
 * instance therefore either holds every view or is never created. Its fields are final and are
 * never reassigned after construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class LayoutSideMenuBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed as LinearLayout, so bind only works when the layout's
   * top-level view really is a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnCloseMenu;

  @NonNull
  public final FrameLayout containerAvatar;

  @NonNull
  public final TextView menuEmail;

  @NonNull
  public final TextView menuUserInitials;

  @NonNull
  public final TextView menuUsername;

  /**
   * Each nav* LinearLayout is a row container. navDevices and navScanQR have no navIcon or
   * navTitle field in this class, and navLogout has a title field but no icon field, so code that
   * styles rows by their icons and titles cannot treat every row alike.
   */
  @NonNull
  public final LinearLayout navContact;

  @NonNull
  public final LinearLayout navDevices;

  @NonNull
  public final LinearLayout navHistory;

  @NonNull
  public final ImageView navIconContact;

  @NonNull
  public final ImageView navIconHistory;

  @NonNull
  public final ImageView navIconLicenses;

  @NonNull
  public final ImageView navIconLocation;

  @NonNull
  public final ImageView navIconManual;

  @NonNull
  public final ImageView navIconPassword;

  @NonNull
  public final ImageView navIconProfile;

  @NonNull
  public final ImageView navIconSubscription;

  @NonNull
  public final ImageView navIconTrends;

  @NonNull
  public final LinearLayout navLicenses;

  @NonNull
  public final LinearLayout navLocation;

  @NonNull
  public final LinearLayout navLogout;

  @NonNull
  public final LinearLayout navManual;

  @NonNull
  public final LinearLayout navPassword;

  @NonNull
  public final LinearLayout navProfile;

  @NonNull
  public final LinearLayout navScanQR;

  @NonNull
  public final LinearLayout navSubscription;

  @NonNull
  public final TextView navTitleContact;

  @NonNull
  public final TextView navTitleHistory;

  @NonNull
  public final TextView navTitleLicenses;

  @NonNull
  public final TextView navTitleLocation;

  @NonNull
  public final TextView navTitleLogout;

  @NonNull
  public final TextView navTitleManual;

  @NonNull
  public final TextView navTitlePassword;

  @NonNull
  public final TextView navTitleProfile;

  @NonNull
  public final TextView navTitleSubscription;

  @NonNull
  public final TextView navTitleTrends;

  @NonNull
  public final LinearLayout navTrends;

  /**
   * Private, so instances can only come from bind. Argument order must match the call in bind
   * exactly, because many parameters share a type and a swap would still compile.
   */
  private LayoutSideMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCloseMenu,
      @NonNull FrameLayout containerAvatar, @NonNull TextView menuEmail,
      @NonNull TextView menuUserInitials, @NonNull TextView menuUsername,
      @NonNull LinearLayout navContact, @NonNull LinearLayout navDevices,
      @NonNull LinearLayout navHistory, @NonNull ImageView navIconContact,
      @NonNull ImageView navIconHistory, @NonNull ImageView navIconLicenses,
      @NonNull ImageView navIconLocation, @NonNull ImageView navIconManual,
      @NonNull ImageView navIconPassword, @NonNull ImageView navIconProfile,
      @NonNull ImageView navIconSubscription, @NonNull ImageView navIconTrends,
      @NonNull LinearLayout navLicenses, @NonNull LinearLayout navLocation,
      @NonNull LinearLayout navLogout, @NonNull LinearLayout navManual,
      @NonNull LinearLayout navPassword, @NonNull LinearLayout navProfile,
      @NonNull LinearLayout navScanQR, @NonNull LinearLayout navSubscription,
      @NonNull TextView navTitleContact, @NonNull TextView navTitleHistory,
      @NonNull TextView navTitleLicenses, @NonNull TextView navTitleLocation,
      @NonNull TextView navTitleLogout, @NonNull TextView navTitleManual,
      @NonNull TextView navTitlePassword, @NonNull TextView navTitleProfile,
      @NonNull TextView navTitleSubscription, @NonNull TextView navTitleTrends,
      @NonNull LinearLayout navTrends) {
    this.rootView = rootView;
    this.btnCloseMenu = btnCloseMenu;
    this.containerAvatar = containerAvatar;
    this.menuEmail = menuEmail;
    this.menuUserInitials = menuUserInitials;
    this.menuUsername = menuUsername;
    this.navContact = navContact;
    this.navDevices = navDevices;
    this.navHistory = navHistory;
    this.navIconContact = navIconContact;
    this.navIconHistory = navIconHistory;
    this.navIconLicenses = navIconLicenses;
    this.navIconLocation = navIconLocation;
    this.navIconManual = navIconManual;
    this.navIconPassword = navIconPassword;
    this.navIconProfile = navIconProfile;
    this.navIconSubscription = navIconSubscription;
    this.navIconTrends = navIconTrends;
    this.navLicenses = navLicenses;
    this.navLocation = navLocation;
    this.navLogout = navLogout;
    this.navManual = navManual;
    this.navPassword = navPassword;
    this.navProfile = navProfile;
    this.navScanQR = navScanQR;
    this.navSubscription = navSubscription;
    this.navTitleContact = navTitleContact;
    this.navTitleHistory = navTitleHistory;
    this.navTitleLicenses = navTitleLicenses;
    this.navTitleLocation = navTitleLocation;
    this.navTitleLogout = navTitleLogout;
    this.navTitleManual = navTitleManual;
    this.navTitlePassword = navTitlePassword;
    this.navTitleProfile = navTitleProfile;
    this.navTitleSubscription = navTitleSubscription;
    this.navTitleTrends = navTitleTrends;
    this.navTrends = navTrends;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root view that bind received; nothing here creates a new view.
    return rootView;
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the root is left detached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is then called on
   * it directly.
   */
  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the inflater use parent only to build the root's layout params.
    // Attaching is left to the explicit addView below, so attach and detach both go through this
    // method's own flag.
    View root = inflater.inflate(R.layout.layout_side_menu, parent, false);
    if (attachToParent) {
      // Runs before bind, so when bind throws for a missing view, the half-bound root stays
      // attached to parent.
      parent.addView(root);
    }
    // Lookup and validation all happen in bind, so inflate and a direct bind call fail in the same
    // way.
    return bind(root);
  }

  @NonNull
  public static LayoutSideMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labeled block that lets any failed lookup jump straight to the error code below it. The
    // only way out without a jump is the return at the end of the block.
    missingId: {
      // id is set before every lookup so that, after a break, it still holds the ID that was not
      // found. The error message is built from that value.
      id = R.id.btnCloseMenu;
      // ViewBindings.findChildViewById searches below rootView for a view with this ID and returns
      // null if there is none. The result is assigned to the declared type, so a view with the
      // right ID but the wrong class fails at runtime with a cast error, not with the missing-ID
      // message.
      ImageView btnCloseMenu = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first absent view. For example, if navDevices and navTrends were both
      // missing, only navDevices would be named, because its check comes first.
      if (btnCloseMenu == null) {
        break missingId;
      }

      id = R.id.containerAvatar;
      FrameLayout containerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (containerAvatar == null) {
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

      id = R.id.navContact;
      LinearLayout navContact = ViewBindings.findChildViewById(rootView, id);
      if (navContact == null) {
        break missingId;
      }

      // navDevices is looked up and kept like every other row even though this class adds no icon
      // or title for it, so removing it from the layout still makes bind throw.
      id = R.id.navDevices;
      LinearLayout navDevices = ViewBindings.findChildViewById(rootView, id);
      if (navDevices == null) {
        break missingId;
      }

      id = R.id.navHistory;
      LinearLayout navHistory = ViewBindings.findChildViewById(rootView, id);
      if (navHistory == null) {
        break missingId;
      }

      id = R.id.navIconContact;
      ImageView navIconContact = ViewBindings.findChildViewById(rootView, id);
      if (navIconContact == null) {
        break missingId;
      }

      id = R.id.navIconHistory;
      ImageView navIconHistory = ViewBindings.findChildViewById(rootView, id);
      if (navIconHistory == null) {
        break missingId;
      }

      id = R.id.navIconLicenses;
      ImageView navIconLicenses = ViewBindings.findChildViewById(rootView, id);
      if (navIconLicenses == null) {
        break missingId;
      }

      id = R.id.navIconLocation;
      ImageView navIconLocation = ViewBindings.findChildViewById(rootView, id);
      if (navIconLocation == null) {
        break missingId;
      }

      id = R.id.navIconManual;
      ImageView navIconManual = ViewBindings.findChildViewById(rootView, id);
      if (navIconManual == null) {
        break missingId;
      }

      id = R.id.navIconPassword;
      ImageView navIconPassword = ViewBindings.findChildViewById(rootView, id);
      if (navIconPassword == null) {
        break missingId;
      }

      id = R.id.navIconProfile;
      ImageView navIconProfile = ViewBindings.findChildViewById(rootView, id);
      if (navIconProfile == null) {
        break missingId;
      }

      id = R.id.navIconSubscription;
      ImageView navIconSubscription = ViewBindings.findChildViewById(rootView, id);
      if (navIconSubscription == null) {
        break missingId;
      }

      id = R.id.navIconTrends;
      ImageView navIconTrends = ViewBindings.findChildViewById(rootView, id);
      if (navIconTrends == null) {
        break missingId;
      }

      id = R.id.navLicenses;
      LinearLayout navLicenses = ViewBindings.findChildViewById(rootView, id);
      if (navLicenses == null) {
        break missingId;
      }

      id = R.id.navLocation;
      LinearLayout navLocation = ViewBindings.findChildViewById(rootView, id);
      if (navLocation == null) {
        break missingId;
      }

      id = R.id.navLogout;
      LinearLayout navLogout = ViewBindings.findChildViewById(rootView, id);
      if (navLogout == null) {
        break missingId;
      }

      id = R.id.navManual;
      LinearLayout navManual = ViewBindings.findChildViewById(rootView, id);
      if (navManual == null) {
        break missingId;
      }

      id = R.id.navPassword;
      LinearLayout navPassword = ViewBindings.findChildViewById(rootView, id);
      if (navPassword == null) {
        break missingId;
      }

      id = R.id.navProfile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      // navScanQR is required in the same way. Dropping it from the layout breaks bind for the
      // whole menu, not just for this one row.
      id = R.id.navScanQR;
      LinearLayout navScanQR = ViewBindings.findChildViewById(rootView, id);
      if (navScanQR == null) {
        break missingId;
      }

      id = R.id.navSubscription;
      LinearLayout navSubscription = ViewBindings.findChildViewById(rootView, id);
      if (navSubscription == null) {
        break missingId;
      }

      id = R.id.navTitleContact;
      TextView navTitleContact = ViewBindings.findChildViewById(rootView, id);
      if (navTitleContact == null) {
        break missingId;
      }

      id = R.id.navTitleHistory;
      TextView navTitleHistory = ViewBindings.findChildViewById(rootView, id);
      if (navTitleHistory == null) {
        break missingId;
      }

      id = R.id.navTitleLicenses;
      TextView navTitleLicenses = ViewBindings.findChildViewById(rootView, id);
      if (navTitleLicenses == null) {
        break missingId;
      }

      id = R.id.navTitleLocation;
      TextView navTitleLocation = ViewBindings.findChildViewById(rootView, id);
      if (navTitleLocation == null) {
        break missingId;
      }

      id = R.id.navTitleLogout;
      TextView navTitleLogout = ViewBindings.findChildViewById(rootView, id);
      if (navTitleLogout == null) {
        break missingId;
      }

      id = R.id.navTitleManual;
      TextView navTitleManual = ViewBindings.findChildViewById(rootView, id);
      if (navTitleManual == null) {
        break missingId;
      }

      id = R.id.navTitlePassword;
      TextView navTitlePassword = ViewBindings.findChildViewById(rootView, id);
      if (navTitlePassword == null) {
        break missingId;
      }

      id = R.id.navTitleProfile;
      TextView navTitleProfile = ViewBindings.findChildViewById(rootView, id);
      if (navTitleProfile == null) {
        break missingId;
      }

      id = R.id.navTitleSubscription;
      TextView navTitleSubscription = ViewBindings.findChildViewById(rootView, id);
      if (navTitleSubscription == null) {
        break missingId;
      }

      id = R.id.navTitleTrends;
      TextView navTitleTrends = ViewBindings.findChildViewById(rootView, id);
      if (navTitleTrends == null) {
        break missingId;
      }

      // The last check. Once it passes, all locals are non-null, and the return below is the only
      // path that leaves the block.
      id = R.id.navTrends;
      LinearLayout navTrends = ViewBindings.findChildViewById(rootView, id);
      if (navTrends == null) {
        break missingId;
      }

      // The cast is unchecked until runtime. If the layout's top-level view is not a LinearLayout,
      // this throws ClassCastException instead of the missing-ID exception.
      return new LayoutSideMenuBinding((LinearLayout) rootView, btnCloseMenu, containerAvatar,
          menuEmail, menuUserInitials, menuUsername, navContact, navDevices, navHistory,
          navIconContact, navIconHistory, navIconLicenses, navIconLocation, navIconManual,
          navIconPassword, navIconProfile, navIconSubscription, navIconTrends, navLicenses,
          navLocation, navLogout, navManual, navPassword, navProfile, navScanQR, navSubscription,
          navTitleContact, navTitleHistory, navTitleLicenses, navTitleLocation, navTitleLogout,
          navTitleManual, navTitlePassword, navTitleProfile, navTitleSubscription, navTitleTrends,
          navTrends);
    }
    // Only reached through a break. id still holds the failing ID, and getResourceName turns it
    // into a readable name of the form package:id/entry, e.g. com.example.aplicatie:id/navDevices.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException carrying the resource name, so callers
    // cannot tell it apart from other null errors by exception type alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
