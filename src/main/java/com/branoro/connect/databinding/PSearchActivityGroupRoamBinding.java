/*
 * Wraps a search-screen layout in an object with typed, final fields for its LinearLayout root and
 * seventeen child views, among them three RecyclerViews, a SmartRefreshLayout and an McSearchView.
 * The inflate overloads build the layout and pass its root to bind, which does all the work. bind
 * finds each child by id in field order and builds the holder only when every child exists. If any
 * lookup returns null, bind stops there and throws a NullPointerException whose message carries
 * that view's resource name, so one absent view makes the whole binding fail.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class PSearchActivityGroupRoamBinding implements ViewBinding {
  /**
   * Root of the layout, obtained by casting the view handed to bind to LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView itemArrowImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LinearLayout layoutFile;

  @NonNull
  public final LinearLayout layoutImage;

  @NonNull
  public final LinearLayout layoutNoConditionView;

  @NonNull
  public final LinearLayout layoutNoDataView;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final LinearLayout layoutVideo;

  @NonNull
  public final RecyclerView listCondition;

  @NonNull
  public final RecyclerView listData;

  @NonNull
  public final ImageView messageItemIcon;

  @NonNull
  public final TextView messageItemTitle;

  /**
   * Typed as SmartRefreshLayout; its id is read from a different R class than most other views in
   * this binding.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView roamData;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final TextView tvDataEmptyTips;

  @NonNull
  public final TextView tvReset;

  public PSearchActivityGroupRoamBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemArrowImage, @NonNull LinearLayout itemLayout,
      @NonNull LinearLayout layoutFile, @NonNull LinearLayout layoutImage,
      @NonNull LinearLayout layoutNoConditionView, @NonNull LinearLayout layoutNoDataView,
      @NonNull LinearLayout layoutTitle, @NonNull LinearLayout layoutVideo,
      @NonNull RecyclerView listCondition, @NonNull RecyclerView listData,
      @NonNull ImageView messageItemIcon, @NonNull TextView messageItemTitle,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView roamData,
      @NonNull McSearchView searchView, @NonNull TextView tvDataEmptyTips,
      @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.itemArrowImage = itemArrowImage;
    this.itemLayout = itemLayout;
    this.layoutFile = layoutFile;
    this.layoutImage = layoutImage;
    this.layoutNoConditionView = layoutNoConditionView;
    this.layoutNoDataView = layoutNoDataView;
    this.layoutTitle = layoutTitle;
    this.layoutVideo = layoutVideo;
    this.listCondition = listCondition;
    this.listData = listData;
    this.messageItemIcon = messageItemIcon;
    this.messageItemTitle = messageItemTitle;
    this.refreshLayout = refreshLayout;
    this.roamData = roamData;
    this.searchView = searchView;
    this.tvDataEmptyTips = tvDataEmptyTips;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving the root detached for the caller to
   * add.
   */
  @NonNull
  public static PSearchActivityGroupRoamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchActivityGroupRoamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so parent, if given, only shapes
    // layout params and the addView below does the attaching; attachToParent may therefore be true
    // only when parent is non-null.
    View root = inflater.inflate(R.layout.p_search_activity_group_roam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchActivityGroupRoamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // All seventeen lookups share one exit: id is set before each search, so a break leaves it
    // holding the id of the first view not found. Example: if layout_image and tv_reset are both
    // absent, the block exits at layout_image, the fourth lookup, and only that name is reported;
    // tv_reset is never searched for.
    missingId: {
      id = R.id.item_arrow;
      ImageView itemArrowImage = rootView.findViewById(id);
      if (itemArrowImage == null) {
        break missingId;
      }

      // Some ids, like this one, come from other packages' R classes rather than the imported one.
      // The lookup works the same way, since findViewById only compares integer ids.
      id = com.aima.connect.ame.R.id.item_layout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.layout_file;
      LinearLayout layoutFile = rootView.findViewById(id);
      if (layoutFile == null) {
        break missingId;
      }

      id = R.id.layout_image;
      LinearLayout layoutImage = rootView.findViewById(id);
      if (layoutImage == null) {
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

      id = R.id.layout_video;
      LinearLayout layoutVideo = rootView.findViewById(id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.list_condition;
      // findViewById searches rootView and all its descendants, so these views need not be direct
      // children of the root.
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

      // Reached only after every lookup returned a view. The arguments must stay in the
      // constructor's parameter order: several parameters share a type, so a swap would still
      // compile but bind the wrong views.
      return new PSearchActivityGroupRoamBinding((LinearLayout) rootView, itemArrowImage,
          itemLayout, layoutFile, layoutImage, layoutNoConditionView, layoutNoDataView,
          layoutTitle, layoutVideo, listCondition, listData, messageItemIcon, messageItemTitle,
          refreshLayout, roamData, searchView, tvDataEmptyTips, tvReset);
    }
    // Converts the failed id back to its resource name so the message identifies the missing view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
