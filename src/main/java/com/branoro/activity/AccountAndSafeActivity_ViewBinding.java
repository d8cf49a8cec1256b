/*
 * Looks up the container view of AccountAndSafeActivity in a source view and stores it on the
 * activity. unbind clears the field again. The one-argument constructor uses the window's decor
 * view as the source.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.branoro.wrap.R;

public class AccountAndSafeActivity_ViewBinding implements Unbinder {
  public AccountAndSafeActivity target;

  @UiThread
  public AccountAndSafeActivity_ViewBinding(AccountAndSafeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountAndSafeActivity_ViewBinding(AccountAndSafeActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountAndSafeActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
