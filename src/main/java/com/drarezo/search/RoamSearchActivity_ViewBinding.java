/*
 * Copies fourteen views of the roam search screen into RoamSearchActivity's public fields on
 * construction, and unbind() sets them all back to null. The one-argument constructor searches the
 * window's decor view, while the two-argument one searches whatever root it is given. Ids come
 * from three R classes: com.branoro.connect.R by default, com.aima.connect.ame.R for the search bar
 * and item row, and com.branoro.wrap.R for the refresh layout. Each id must therefore exist in the
 * layout that is actually inflated. The stored target is the only state, and it records whether
 * the bindings are live.
 */
package com.drarezo.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class RoamSearchActivity_ViewBinding implements Unbinder {
  public RoamSearchActivity target;

  @UiThread
  public RoamSearchActivity_ViewBinding(RoamSearchActivity target) {
    // Searches the whole window hierarchy, so every bound view must already be in the activity's
    // content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamSearchActivity_ViewBinding(RoamSearchActivity target, View source) {
    this.target = target;

    // Each call takes the view id, a description naming the destination field and the class that
    // field is declared with.
    target.im_back = Utils.findRequiredViewAsType(source, R.id.im_back, "field 'im_back'", ImageView.class);
    target.search_view = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.search_view, "field 'search_view'", McSearchView.class);
    target.item_layout = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.item_layout, "field 'item_layout'", LinearLayout.class);
    target.message_item_icon = Utils.findRequiredViewAsType(source, R.id.message_item_icon, "field 'message_item_icon'", ImageView.class);
    target.message_item_title = Utils.findRequiredViewAsType(source, R.id.message_item_title, "field 'message_item_title'", TextView.class);
    target.list_condition = Utils.findRequiredViewAsType(source, R.id.list_condition, "field 'list_condition'", RecyclerView.class);
    target.tv_reset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'tv_reset'", TextView.class);
    target.list_data = Utils.findRequiredViewAsType(source, R.id.list_data, "field 'list_data'", RecyclerView.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.roam_data = Utils.findRequiredViewAsType(source, R.id.roam_data, "field 'roam_data'", RecyclerView.class);
    target.layout_no_data_view = Utils.findRequiredViewAsType(source, R.id.layout_no_data_view, "field 'layout_no_data_view'", LinearLayout.class);
    target.tv_data_empty_tips = Utils.findRequiredViewAsType(source, R.id.tv_data_empty_tips, "field 'tv_data_empty_tips'", TextView.class);
    target.layout_no_condition_view = Utils.findRequiredViewAsType(source, R.id.layout_no_condition_view, "field 'layout_no_condition_view'", LinearLayout.class);
    target.sv_view = Utils.findRequiredViewAsType(source, R.id.sv_view, "field 'sv_view'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamSearchActivity target = this.target;
    // A null target means unbind() already ran, so a repeated call fails here and leaves the
    // fields untouched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.im_back = null;
    target.search_view = null;
    target.item_layout = null;
    target.message_item_icon = null;
    target.message_item_title = null;
    target.list_condition = null;
    target.tv_reset = null;
    target.list_data = null;
    target.refresh_layout = null;
    target.roam_data = null;
    target.layout_no_data_view = null;
    target.tv_data_empty_tips = null;
    target.layout_no_condition_view = null;
    target.sv_view = null;
  }
}
