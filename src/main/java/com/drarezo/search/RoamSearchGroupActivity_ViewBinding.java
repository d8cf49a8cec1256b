/*
 * Fills RoamSearchGroupActivity's fifteen public view fields from a root view and resets them to
 * null in unbind(). It binds the same views as the roam search screen, except the back button and
 * scroll view, and adds three rows: layout_file, layout_image and layout_video. Here the default R
 * is com.aima.connect.ame.R, which is used only for search_view and item_layout. Most ids come
 * from com.branoro.connect.R, and the refresh layout id comes from com.branoro.wrap.R. Construction
 * binds and unbind() releases, and the stored target is what tells these two states apart.
 */
package com.drarezo.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.aima.connect.ame.R;
import com.drarezo.widget.McSearchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class RoamSearchGroupActivity_ViewBinding implements Unbinder {
  public RoamSearchGroupActivity target;

  @UiThread
  public RoamSearchGroupActivity_ViewBinding(RoamSearchGroupActivity target) {
    // Delegates with the window's decor view as the root, so every bound view has to be somewhere
    // in the activity's window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamSearchGroupActivity_ViewBinding(RoamSearchGroupActivity target, View source) {
    this.target = target;

    // Each lookup receives the view id, a text naming the destination field and the type that
    // field is declared with.
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", McSearchView.class);
    target.item_layout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'item_layout'", LinearLayout.class);
    target.message_item_icon = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_icon, "field 'message_item_icon'", ImageView.class);
    target.message_item_title = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_title, "field 'message_item_title'", TextView.class);
    target.list_condition = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.list_condition, "field 'list_condition'", RecyclerView.class);
    target.tv_reset = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_reset, "field 'tv_reset'", TextView.class);
    target.list_data = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.list_data, "field 'list_data'", RecyclerView.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.roam_data = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.roam_data, "field 'roam_data'", RecyclerView.class);
    target.layout_no_data_view = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_no_data_view, "field 'layout_no_data_view'", LinearLayout.class);
    target.tv_data_empty_tips = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_data_empty_tips, "field 'tv_data_empty_tips'", TextView.class);
    target.layout_no_condition_view = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_no_condition_view, "field 'layout_no_condition_view'", LinearLayout.class);
    target.layout_file = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_file, "field 'layout_file'", LinearLayout.class);
    target.layout_image = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_image, "field 'layout_image'", LinearLayout.class);
    target.layout_video = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_video, "field 'layout_video'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamSearchGroupActivity target = this.target;
    // A null target means unbind() already ran, so calling it twice throws rather than silently
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.layout_file = null;
    target.layout_image = null;
    target.layout_video = null;
  }
}
