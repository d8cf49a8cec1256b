/*
 * Binds the activity's content and tvReload fields to views found in a source View, by default the
 * window's decor view, and clears them again on unbind.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.oss.R;

public class TxtDisplayActivity_ViewBinding implements Unbinder {
  public TxtDisplayActivity target;

  @UiThread
  public TxtDisplayActivity_ViewBinding(TxtDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TxtDisplayActivity_ViewBinding(TxtDisplayActivity target, View source) {
    this.target = target;

    // Required lookups: a missing view or a wrong type fails here rather than at first use.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.tvReload = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_reload, "field 'tvReload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TxtDisplayActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.tvReload = null;
  }
}
