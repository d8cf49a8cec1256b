/*
 * Wraps a search-screen layout built around a CoordinatorLayout with an AppBarLayout and a
 * CollapsingToolbarLayout. It gives typed, final fields for the LinearLayout root and nineteen
 * child views, among them three RecyclerViews, a SmartRefreshLayout, an McSearchView and a
 * ScrollView. Callers use either inflate overload, which builds the layout and passes its root to
 * bind, or call bind on an existing view. bind checks every child by id in field order and throws
 * with the first missing view's resource name. Otherwise it returns a holder whose fields never
 * change afterwards.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class PSearchActivityRoamBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts its argument to LinearLayout only after all child lookups
   * succeed, so a root of another type throws ClassCastException at that point.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinatorlayout;

  @NonNull
  public final ImageView imBack;

  @NonNull
  public final ImageView itemArrowImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LinearLayout layoutNoConditionView;

  @NonNull
  public final LinearLayout layoutNoDataView;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final RecyclerView listCondition;

  @NonNull
  public final RecyclerView listData;

  @NonNull
  public final ImageView messageItemIcon;

  @NonNull
  public final TextView messageItemTitle;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView roamData;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final ScrollView svView;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView tvDataEmptyTips;

  @NonNull
  public final TextView tvReset;

  /**
   * Stores each reference as given and checks none of them, so null or mismatched views are
   * excluded only when construction goes through bind.
   */
  public PSearchActivityRoamBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout coordinatorlayout, @NonNull ImageView imBack,
      @NonNull ImageView itemArrowImage, @NonNull LinearLayout itemLayout,
      @NonNull LinearLayout layoutNoConditionView, @NonNull LinearLayout layoutNoDataView,
      @NonNull LinearLayout layoutTitle, @NonNull RecyclerView listCondition,
      @NonNull RecyclerView listData, @NonNull ImageView messageItemIcon,
      @NonNull TextView messageItemTitle, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull RecyclerView roamData, @NonNull McSearchView searchView, @NonNull ScrollView svView,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView tvDataEmptyTips,
      @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinatorlayout = coordinatorlayout;
    this.imBack = imBack;
    this.itemArrowImage = itemArrowImage;
    this.itemLayout = itemLayout;
    this.layoutNoConditionView = layoutNoConditionView;
    this.layoutNoDataView = layoutNoDataView;
    this.layoutTitle = layoutTitle;
    this.listCondition = listCondition;
    this.listData = listData;
    this.messageItemIcon = messageItemIcon;
    this.messageItemTitle = messageItemTitle;
    this.refreshLayout = refreshLayout;
    this.roamData = roamData;
    this.searchView = searchView;
    this.svView = svView;
    this.toolbarLayout = toolbarLayout;
    this.tvDataEmptyTips = tvDataEmptyTips;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the layout with no parent and leaves it unattached for the caller to place.
   */
  @NonNull
  public static PSearchActivityRoamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchActivityRoamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so parent, when non-null, only supplies layout
    // params. Attaching happens through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.p_search_activity_roam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchActivityRoamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Every lookup writes its id before searching, so breaking out leaves id naming the first
    // missing view. For example, with sv_view missing, fifteen lookups succeed, the block exits at
    // the sixteenth with id set to sv_view, and toolbar_layout onward are never checked.
    missingId: {
      id = R.id.app_bar;
      // findViewById searches the whole subtree under rootView, so views nested inside the
      // coordinator or app bar are found the same way as direct children; if two descendants
      // shared an id, the first one found would be bound.
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinatorlayout;
      CoordinatorLayout coordinatorlayout = rootView.findViewById(id);
      if (coordinatorlayout == null) {
        break missingId;
      }

      id = R.id.im_back;
      ImageView imBack = rootView.findViewById(id);
      if (imBack == null) {
        break missingId;
      }

      id = R.id.item_arrow;
      ImageView itemArrowImage = rootView.findViewById(id);
      if (itemArrowImage == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.item_layout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.layout_no_condition_view;
      LinearLayout layoutNoConditionView = rootView.findViewById(id);
      if (layoutNoConditionView == null) {
        break missingId;
      }

      id = R.id.layout_no_data_view;
      LinearLayout layoutNoDataView = rootView.findViewById(id);
      if (layoutNoDataView == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.list_condition;
      RecyclerView listCondition = rootView.findViewById(id);
      if (listCondition == null) {
        break missingId;
      }

      id = R.id.list_data;
      RecyclerView listData = rootView.findViewById(id);
      if (listData == null) {
        break missingId;
      }

      id = R.id.message_item_icon;
      ImageView messageItemIcon = rootView.findViewById(id);
      if (messageItemIcon == null) {
        break missingId;
      }

      id = R.id.message_item_title;
      TextView messageItemTitle = rootView.findViewById(id);
      if (messageItemTitle == null) {
        break missingId;
      }

      // This id and a few others are read from R classes of other packages. findViewById only
      // compares the integer, so the source class matters only for which id value is used.
      id = com.branoro.wrap.R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.roam_data;
      RecyclerView roamData = rootView.findViewById(id);
      if (roamData == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.search_view;
      McSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.sv_view;
      ScrollView svView = rootView.findViewById(id);
      if (svView == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_empty_tips;
      TextView tvDataEmptyTips = rootView.findViewById(id);
      if (tvDataEmptyTips == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = rootView.findViewById(id);
      if (tvReset == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The arguments must stay in constructor
      // parameter order, because many share a type and a swapped pair would compile but bind the
      // wrong views.
      return new PSearchActivityRoamBinding((LinearLayout) rootView, appBar, coordinatorlayout,
          imBack, itemArrowImage, itemLayout, layoutNoConditionView, layoutNoDataView, layoutTitle,
          listCondition, listData, messageItemIcon, messageItemTitle, refreshLayout, roamData,
          searchView, svView, toolbarLayout, tvDataEmptyTips, tvReset);
    }
    // Turns the failed id back into its resource name so the thrown message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
