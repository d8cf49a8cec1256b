/*
 * Binds a category screen whose CoordinatorLayout root holds an app bar, a toolbar and a search
 * view. It also holds a history area (a Group, its ConstraintLayout and a FlexboxLayout), an icon
 * with a description, a label, a tab layout and a view pager. bind resolves all eleven children in
 * a fixed order. It either returns an object with every field set or throws naming the first
 * missing id. Both inflate overloads only inflate, attach when asked and delegate to bind, so a
 * caller holding an inflated view can call bind directly.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.McViewPager;
import com.branoro.wrap.R;

public final class PFavoritesActivityCategoryBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * historyGroup is a ConstraintLayout Group, a helper that controls the visibility of the views
   * it references rather than holding them as children.
   */
  @NonNull
  public final Group historyGroup;

  @NonNull
  public final ConstraintLayout historyLayout;

  @NonNull
  public final FlexboxLayout historyList;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView iconDescription;

  @NonNull
  public final TextView label;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final McViewPager viewPager;

  public PFavoritesActivityCategoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Group historyGroup,
      @NonNull ConstraintLayout historyLayout, @NonNull FlexboxLayout historyList,
      @NonNull AppCompatImageView icon, @NonNull TextView iconDescription, @NonNull TextView label,
      @NonNull McSearchView searchView, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull McViewPager viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.historyGroup = historyGroup;
    this.historyLayout = historyLayout;
    this.historyList = historyList;
    this.icon = icon;
    this.iconDescription = iconDescription;
    this.label = label;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PFavoritesActivityCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PFavoritesActivityCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the new root instead of the parent,
    // which bind requires. The parent, if any, only supplies layout params.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_favorites_activity_category, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PFavoritesActivityCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup and breaks out of this block on null, skipping the
    // return. A layout lacking both the tab layout and the view pager therefore reports only the
    // tab layout, since it is checked first.
    missingId: {
      id = R.id.appbar;
      // findViewById also matches the root itself, so an id carried by the root would satisfy a
      // lookup.
      AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.history_group;
      Group historyGroup = (Group) rootView.findViewById(id);
      if (historyGroup == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.history_layout;
      ConstraintLayout historyLayout = (ConstraintLayout) rootView.findViewById(id);
      if (historyLayout == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.history_list;
      FlexboxLayout historyList = (FlexboxLayout) rootView.findViewById(id);
      if (historyList == null) {
        break missingId;
      }

      id = butterknife.R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.icon_description;
      TextView iconDescription = (TextView) rootView.findViewById(id);
      if (iconDescription == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.searchView;
      McSearchView searchView = (McSearchView) rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      McViewPager viewPager = (McViewPager) rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast needs the root itself to be a
      // CoordinatorLayout and throws ClassCastException otherwise.
      return new PFavoritesActivityCategoryBinding((CoordinatorLayout) rootView, appBar,
          historyGroup, historyLayout, historyList, icon, iconDescription, label, searchView,
          tabLayout, toolbar, viewPager);
    }
    // The message carries the resource name of the id left by the last lookup. getResourceName
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
