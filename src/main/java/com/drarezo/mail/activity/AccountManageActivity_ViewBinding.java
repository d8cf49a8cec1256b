/*
 * Links AccountManageActivity's six view fields (the account list, the add-account row and its
 * layout, and the Edit, Done and Cancel texts) to the views in its layout, and sets them back to
 * null on unbind. Each view is looked up and cast to the declared type, so a missing id or a view
 * of the wrong class fails when the screen binds.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.R;

public class AccountManageActivity_ViewBinding implements Unbinder {
    public AccountManageActivity target;

    @UiThread
    public AccountManageActivity_ViewBinding(AccountManageActivity target) {
        // Binds against the activity's decor view, so any view in its window can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountManageActivity_ViewBinding(AccountManageActivity target, View source) {
        this.target = target;
        // The cast type must match the layout's view class; a different class makes the lookup
        // throw instead of returning a wrong object.
        target.account_list = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'account_list'", RecyclerView.class);
        target.add_new_account = Utils.findRequiredViewAsType(source, R.id.add_new_account, "field 'add_new_account'", LinearLayout.class);
        target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
        target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        target.ll_add_account_lay = Utils.findRequiredViewAsType(source, R.id.ll_add_account_lay, "field 'll_add_account_lay'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AccountManageActivity target = this.target;
        // Guards against unbinding twice; the target is cleared before its fields so a repeat call
        // hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Releases each bound view so the finished activity no longer holds them through these
        // fields.
        target.account_list = null;
        target.add_new_account = null;
        target.tvEdit = null;
        target.tvDone = null;
        target.tvCancel = null;
        target.ll_add_account_lay = null;
    }
}
