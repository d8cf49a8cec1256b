package com.drarezo.session.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.drarezo.widget.SettingOptionView;
import com.branoro.wrap.R;

/**
 * Copies the settings activity's six views out of a root view and wires the history and clear rows
 * to clickHistory and clickClear. The two clickable views are kept in view7f090790 and
 * view7f09043b so unbind can take their listeners off again. The one-argument constructor uses the
 * window's decor view as the root for every lookup.
 */
public class V5ChatSettingActivity_ViewBinding implements Unbinder {
  public V5ChatSettingActivity target;

  public View view7f090790;

  public View view7f09043b;

  @UiThread
  public V5ChatSettingActivity_ViewBinding(V5ChatSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public V5ChatSettingActivity_ViewBinding(final V5ChatSettingActivity target, View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
    target.stickySwitch = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.sticky_switch, "field 'stickySwitch'", SettingOptionView.class);
    // One lookup serves both the field and the click target; its description names both, and
    // castView then gives the field its SettingOptionView type.
    view = Utils.findRequiredView(source, com.branoro.connect.R.id.history_tv, "field 'historyTv' and method 'clickHistory'");
    target.historyTv = Utils.castView(view, com.branoro.connect.R.id.history_tv, "field 'historyTv'", SettingOptionView.class);
    view7f090790 = view;
    // The anonymous listener holds the final target, so it keeps the activity reachable until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHistory(v);
      }
    });
    // Same pattern as the history row: the view becomes clearLocalTv and routes taps to
    // clickClear.
    view = Utils.findRequiredView(source, com.branoro.connect.R.id.clear_local_tv, "field 'clearLocalTv' and method 'clickClear'");
    target.clearLocalTv = Utils.castView(view, com.branoro.connect.R.id.clear_local_tv, "field 'clearLocalTv'", SettingOptionView.class);
    view7f09043b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClear(v);
      }
    });
    target.createGroupBtn = Utils.findRequiredView(source, com.branoro.connect.R.id.create_group_btn, "field 'createGroupBtn'");
  }

  /**
   * Throws IllegalStateException if called twice, because target is already null. Besides nulling
   * the activity's fields, it removes the listeners from the two stored views, since those
   * listeners still hold the activity, and then drops the stored views as well.
   */
  @CallSuper
  @Override
  public void unbind() {
    V5ChatSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nameTv = null;
    target.stickySwitch = null;
    target.historyTv = null;
    target.clearLocalTv = null;
    target.createGroupBtn = null;

    view7f090790.setOnClickListener(null);
    view7f090790 = null;
    view7f09043b.setOnClickListener(null);
    view7f09043b = null;
  }
}
