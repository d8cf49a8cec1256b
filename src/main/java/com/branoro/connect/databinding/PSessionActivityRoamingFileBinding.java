/*
 * Binds the roaming file screen, a coordinator layout holding an app bar, a search box, a tab
 * strip, a toolbar and a view pager. inflate creates the tree, and bind looks up those five views
 * by id in that order. bind throws at the first absent view and otherwise returns a holder with
 * every field set. getRoot hands back the CoordinatorLayout root.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.McViewPager;
import com.branoro.wrap.R;

public final class PSessionActivityRoamingFileBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final McViewPager viewpager;

  public PSessionActivityRoamingFileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull McSearchView searchView,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull McViewPager viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityRoamingFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Adding the root to it is left to the flag, so
    // that inflate still has the root to pass to bind.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_session_activity_roaming_file, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityRoamingFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityRoamingFileBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Ids are read from three different R classes; findViewById matches on the int alone.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.search_view;
      McSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      McViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root; another root type throws ClassCastException
      // even after every lookup succeeded.
      return new PSessionActivityRoamingFileBinding((CoordinatorLayout) rootView, appbar, searchView,
          tabLayout, toolbar, viewpager);
    }
    // If only the view pager is missing, id is the viewpager id from the last step, and the
    // message ends with its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
