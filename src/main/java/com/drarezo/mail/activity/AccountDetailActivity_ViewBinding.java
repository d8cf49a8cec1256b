/*
 * Links AccountDetailActivity's two view fields to the views in its layout, and clears them again
 * when the screen unbinds.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.Button;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.R;

public class AccountDetailActivity_ViewBinding implements Unbinder {
    public AccountDetailActivity target;

    @UiThread
    public AccountDetailActivity_ViewBinding(AccountDetailActivity target) {
        // With no root view given, the search starts at the window's decor view, which covers the
        // activity's whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountDetailActivity_ViewBinding(AccountDetailActivity target, View source) {
        this.target = target;
        // findRequiredView fails at once when the layout lacks the id, so a missing view shows up
        // at bind time rather than later as a null.
        target.mail_config_layout = Utils.findRequiredView(source, R.id.mail_config_layout, "field 'mail_config_layout'");
        target.delete_account = Utils.findRequiredViewAsType(source, R.id.delete_account, "field 'delete_account'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AccountDetailActivity target = this.target;
        // A second unbind throws, because the first one has already dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mail_config_layout = null;
        target.delete_account = null;
    }
}
