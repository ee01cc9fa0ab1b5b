/*
 * Holds typed references to the views of the main activity layout, whose root is a DrawerLayout,
 * so callers reach them without repeated id lookups. An instance comes from one of the inflate
 * methods, which inflate the layout and hand its root to bind, or from calling bind directly on an
 * existing root. bind looks up every required view once, in a fixed order, and either passes them
 * all to the private constructor or throws for the first one that is missing. All fields are
 * final, so a binding keeps referring to the same view objects once built.
 */
package com.example.aplicatie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aplicatie.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; it is the same object as drawerLayout, because bind
   * uses the root for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton btnAdmin;

  @NonNull
  public final ImageView btnAlert;

  @NonNull
  public final LinearLayout btnStopSound;

  @NonNull
  public final ConstraintLayout cardWeather;

  /**
   * Not found by id: bind casts the root view to fill this, so it is the same instance as
   * rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout headerTextContainer;

  @NonNull
  public final ImageView imgWeatherIcon;

  @NonNull
  public final TextView lblExterior;

  @NonNull
  public final TextView lblRoomsTitle;

  @NonNull
  public final LinearLayout led1Container;

  /**
   * Declared as plain View, so only View methods are available on it without a cast; led2Dot is
   * the same.
   */
  @NonNull
  public final View led1Dot;

  @NonNull
  public final TextView led1Text;

  @NonNull
  public final LinearLayout led2Container;

  @NonNull
  public final View led2Dot;

  @NonNull
  public final TextView led2Text;

  @NonNull
  public final LinearLayout locationContainer;

  @NonNull
  public final RecyclerView recyclerRooms;

  @NonNull
  public final LinearLayout statusBannerContainer;

  @NonNull
  public final ImageView statusBannerIcon;

  @NonNull
  public final TextView statusBannerText;

  @NonNull
  public final LinearLayout statusLedBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtOutdoorTemp;

  @NonNull
  public final TextView txtRoomCount;

  @NonNull
  public final TextView txtUsernameHeader;

  @NonNull
  public final TextView txtWeatherState;

  @NonNull
  public final TextView txtWelcomeSub;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton btnAdmin,
      @NonNull ImageView btnAlert, @NonNull LinearLayout btnStopSound,
      @NonNull ConstraintLayout cardWeather, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout headerTextContainer, @NonNull ImageView imgWeatherIcon,
      @NonNull TextView lblExterior, @NonNull TextView lblRoomsTitle,
      @NonNull LinearLayout led1Container, @NonNull View led1Dot, @NonNull TextView led1Text,
      @NonNull LinearLayout led2Container, @NonNull View led2Dot, @NonNull TextView led2Text,
      @NonNull LinearLayout locationContainer, @NonNull RecyclerView recyclerRooms,
      @NonNull LinearLayout statusBannerContainer, @NonNull ImageView statusBannerIcon,
      @NonNull TextView statusBannerText, @NonNull LinearLayout statusLedBar,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView txtDate,
      @NonNull TextView txtOutdoorTemp, @NonNull TextView txtRoomCount,
      @NonNull TextView txtUsernameHeader, @NonNull TextView txtWeatherState,
      @NonNull TextView txtWelcomeSub) {
    this.rootView = rootView;
    this.btnAdmin = btnAdmin;
    this.btnAlert = btnAlert;
    this.btnStopSound = btnStopSound;
    this.cardWeather = cardWeather;
    this.drawerLayout = drawerLayout;
    this.headerTextContainer = headerTextContainer;
    this.imgWeatherIcon = imgWeatherIcon;
    this.lblExterior = lblExterior;
    this.lblRoomsTitle = lblRoomsTitle;
    this.led1Container = led1Container;
    this.led1Dot = led1Dot;
    this.led1Text = led1Text;
    this.led2Container = led2Container;
    this.led2Dot = led2Dot;
    this.led2Text = led2Text;
    this.locationContainer = locationContainer;
    this.recyclerRooms = recyclerRooms;
    this.statusBannerContainer = statusBannerContainer;
    this.statusBannerIcon = statusBannerIcon;
    this.statusBannerText = statusBannerText;
    this.statusLedBar = statusLedBar;
    this.swipeRefresh = swipeRefresh;
    this.txtDate = txtDate;
    this.txtOutdoorTemp = txtOutdoorTemp;
    this.txtRoomCount = txtRoomCount;
    this.txtUsernameHeader = txtUsernameHeader;
    this.txtWeatherState = txtWeatherState;
    this.txtWelcomeSub = txtWelcomeSub;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Narrows the ViewBinding return type to DrawerLayout, so callers can use drawer methods on
    // the root without casting.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // parent and the caller must place it in a window or hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attach is
    // always false here because inflating with attach true would return the parent, and bind needs
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent requires a non-null parent; with a null parent the next call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that came from this layout, not only one made by inflate; the root must be a
   * DrawerLayout or the casts below throw ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is assigned before each lookup so it still holds the failing id when the block exits.
      // Example: if both btnAdmin and txtDate were absent, the block exits here and only btnAdmin
      // is reported, since the checks run in this order.
      id = R.id.btnAdmin;
      // The view type is inferred from the variable, so a view found under this id but of another
      // class throws ClassCastException instead of being reported as missing.
      ImageButton btnAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnAdmin == null) {
        break missingId;
      }

      id = R.id.btnAlert;
      ImageView btnAlert = ViewBindings.findChildViewById(rootView, id);
      if (btnAlert == null) {
        break missingId;
      }

      id = R.id.btnStopSound;
      LinearLayout btnStopSound = ViewBindings.findChildViewById(rootView, id);
      if (btnStopSound == null) {
        break missingId;
      }

      id = R.id.cardWeather;
      ConstraintLayout cardWeather = ViewBindings.findChildViewById(rootView, id);
      if (cardWeather == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for, so it needs no null check; a root
      // that is not a DrawerLayout throws ClassCastException here, after the first four lookups
      // have already passed.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.headerTextContainer;
      LinearLayout headerTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerTextContainer == null) {
        break missingId;
      }

      id = R.id.imgWeatherIcon;
      ImageView imgWeatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgWeatherIcon == null) {
        break missingId;
      }

      id = R.id.lblExterior;
      TextView lblExterior = ViewBindings.findChildViewById(rootView, id);
      if (lblExterior == null) {
        break missingId;
      }

      id = R.id.lblRoomsTitle;
      TextView lblRoomsTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblRoomsTitle == null) {
        break missingId;
      }

      id = R.id.led1Container;
      LinearLayout led1Container = ViewBindings.findChildViewById(rootView, id);
      if (led1Container == null) {
        break missingId;
      }

      id = R.id.led1Dot;
      View led1Dot = ViewBindings.findChildViewById(rootView, id);
      if (led1Dot == null) {
        break missingId;
      }

      id = R.id.led1Text;
      TextView led1Text = ViewBindings.findChildViewById(rootView, id);
      if (led1Text == null) {
        break missingId;
      }

      id = R.id.led2Container;
      LinearLayout led2Container = ViewBindings.findChildViewById(rootView, id);
      if (led2Container == null) {
        break missingId;
      }

      id = R.id.led2Dot;
      View led2Dot = ViewBindings.findChildViewById(rootView, id);
      if (led2Dot == null) {
        break missingId;
      }

      id = R.id.led2Text;
      TextView led2Text = ViewBindings.findChildViewById(rootView, id);
      if (led2Text == null) {
        break missingId;
      }

      id = R.id.locationContainer;
      LinearLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationContainer == null) {
        break missingId;
      }

      id = R.id.recyclerRooms;
      RecyclerView recyclerRooms = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRooms == null) {
        break missingId;
      }

      id = R.id.statusBannerContainer;
      LinearLayout statusBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusBannerContainer == null) {
        break missingId;
      }

      id = R.id.statusBannerIcon;
      ImageView statusBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusBannerIcon == null) {
        break missingId;
      }

      id = R.id.statusBannerText;
      TextView statusBannerText = ViewBindings.findChildViewById(rootView, id);
      if (statusBannerText == null) {
        break missingId;
      }

      id = R.id.statusLedBar;
      LinearLayout statusLedBar = ViewBindings.findChildViewById(rootView, id);
      if (statusLedBar == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtOutdoorTemp;
      TextView txtOutdoorTemp = ViewBindings.findChildViewById(rootView, id);
      if (txtOutdoorTemp == null) {
        break missingId;
      }

      id = R.id.txtRoomCount;
      TextView txtRoomCount = ViewBindings.findChildViewById(rootView, id);
      if (txtRoomCount == null) {
        break missingId;
      }

      id = R.id.txtUsernameHeader;
      TextView txtUsernameHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtUsernameHeader == null) {
        break missingId;
      }

      id = R.id.txtWeatherState;
      TextView txtWeatherState = ViewBindings.findChildViewById(rootView, id);
      if (txtWeatherState == null) {
        break missingId;
      }

      id = R.id.txtWelcomeSub;
      TextView txtWelcomeSub = ViewBindings.findChildViewById(rootView, id);
      if (txtWelcomeSub == null) {
        break missingId;
      }

      // Reached only when all 27 id lookups succeeded; the root is passed twice, as rootView and
      // as drawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, btnAdmin, btnAlert, btnStopSound,
          cardWeather, drawerLayout, headerTextContainer, imgWeatherIcon, lblExterior,
          lblRoomsTitle, led1Container, led1Dot, led1Text, led2Container, led2Dot, led2Text,
          locationContainer, recyclerRooms, statusBannerContainer, statusBannerIcon,
          statusBannerText, statusLedBar, swipeRefresh, txtDate, txtOutdoorTemp, txtRoomCount,
          txtUsernameHeader, txtWeatherState, txtWelcomeSub);
    }
    // Turns the numeric id into its package:type/name resource name, so the message names the view
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
