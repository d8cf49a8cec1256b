/*
 * Binds RoamDetailActivity's refresh layout and list into its public fields, and unbind() clears
 * them again. The refresh layout id comes from com.branoro.wrap.R and the list id from
 * com.branoro.connect.R, so the layout that gets inflated must contain both.
 */
package com.drarezo.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.branoro.wrap.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class RoamDetailActivity_ViewBinding implements Unbinder {
  public RoamDetailActivity target;

  @UiThread
  public RoamDetailActivity_ViewBinding(RoamDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamDetailActivity_ViewBinding(RoamDetailActivity target, View source) {
    this.target = target;

    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.detail_list = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.detail_list, "field 'detail_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamDetailActivity target = this.target;
    // target is set to null before the fields are cleared, so a second unbind() throws here
    // instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.detail_list = null;
  }
}
