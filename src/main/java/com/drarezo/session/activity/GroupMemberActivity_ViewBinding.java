/*
 * Binds four views by resource id into the fields of GroupMemberActivity and nulls them in unbind.
 * Every lookup is required, so a missing id fails the constructor.
 */
package com.drarezo.session.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupMemberActivity_ViewBinding implements Unbinder {
  public GroupMemberActivity target;

  @UiThread
  public GroupMemberActivity_ViewBinding(GroupMemberActivity target) {
    // The decor view is the search root, so the content view has to be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupMemberActivity_ViewBinding(GroupMemberActivity target, View source) {
    this.target = target;

    target.stickyListHeadersListView = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'stickyListHeadersListView'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", Sidebar.class);
    // emptyLayout is bound from com.branoro.wrap.R instead of this module's R, and as a plain View,
    // so no type check is made on it.
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.wrap.R.id.empty_layout, "field 'emptyLayout'");
    target.dialogTv = Utils.findRequiredViewAsType(source, R.id.dialog_tv, "field 'dialogTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyListHeadersListView = null;
    target.sidebar = null;
    target.emptyLayout = null;
    target.dialogTv = null;
  }
}
