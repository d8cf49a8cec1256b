/*
 * Binds the five views of RoamFilterAdapter.ItemHolder for ButterKnife, whose bind call in the
 * holder's constructor runs this constructor; unbind releases the same views.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class RoamFilterAdapter$ItemHolder_ViewBinding implements Unbinder {
  public RoamFilterAdapter.ItemHolder target;

  @UiThread
  public RoamFilterAdapter$ItemHolder_ViewBinding(RoamFilterAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Every id here comes from one R class. Each lookup throws, naming the quoted field, if the
    // inflated p_search_item_filter view lacks the id or holds another view type there.
    target.layout_filter_item = Utils.findRequiredViewAsType(source, R.id.layout_filter_item, "field 'layout_filter_item'", LinearLayout.class);
    target.tv_item_filter = Utils.findRequiredViewAsType(source, R.id.tv_item_filter, "field 'tv_item_filter'", TextView.class);
    target.im_filter_clear = Utils.findRequiredViewAsType(source, R.id.im_filter_clear, "field 'im_filter_clear'", ImageView.class);
    target.im_item_filter = Utils.findRequiredViewAsType(source, R.id.im_item_filter, "field 'im_item_filter'", ImageView.class);
    target.tv_reset_width = Utils.findRequiredViewAsType(source, R.id.tv_reset_width, "field 'tv_reset_width'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamFilterAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw at the check above rather than
    // pass silently.
    this.target = null;

    target.layout_filter_item = null;
    target.tv_item_filter = null;
    target.im_filter_clear = null;
    target.im_item_filter = null;
    target.tv_reset_width = null;
  }
}
