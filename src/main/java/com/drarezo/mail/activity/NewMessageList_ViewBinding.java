/*
 * Fills and clears the bound view fields of a NewMessageList. The constructors assign each field
 * from a root view, and unbind sets them back to null.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.drarezo.mail.R;

public class NewMessageList_ViewBinding implements Unbinder {
    public NewMessageList target;

    @UiThread
    public NewMessageList_ViewBinding(NewMessageList target) {
        // Passes the window's decor view as the root to the two-argument constructor.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewMessageList_ViewBinding(NewMessageList target, View source) {
        this.target = target;

        // Each field receives the result of Utils.findRequiredViewAsType, called with the root, the
        // view id, a field label and the expected class.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mMailCatalogueLay = Utils.findRequiredViewAsType(source, R.id.mail_catalogue_fragment, "field 'mMailCatalogueLay'", FrameLayout.class);
        target.mLlTitleLay = Utils.findRequiredViewAsType(source, R.id.ll_title_lay, "field 'mLlTitleLay'", LinearLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
        target.mIvArrowImg = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrowImg'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NewMessageList target = this.target;
        // unbind works only once: the target reference is cleared first, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to its views after unbinding.
        target.mDrawerLayout = null;
        target.mProgressBar = null;
        target.mMailCatalogueLay = null;
        target.mLlTitleLay = null;
        target.mTvTitle = null;
        target.mTvSubTitle = null;
        target.mIvArrowImg = null;
    }
}
