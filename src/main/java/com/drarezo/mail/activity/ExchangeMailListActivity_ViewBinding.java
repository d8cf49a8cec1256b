/*
 * Fills the Exchange mail list screen's sixteen view fields by id and nulls them on unbind. These
 * are the title bar parts, the cancel and option controls, the check-all box, the read, flag and
 * delete options, and the bottom, title and catalogue layouts. With the one-argument constructor
 * the layout must already be in the window. Unbind may be called at most once per binding.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.R;

public class ExchangeMailListActivity_ViewBinding implements Unbinder {
    public ExchangeMailListActivity target;

    @UiThread
    public ExchangeMailListActivity_ViewBinding(ExchangeMailListActivity target) {
        // Ids are looked up in the window's whole view tree, so this only works once the content
        // view has been set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExchangeMailListActivity_ViewBinding(ExchangeMailListActivity target, View source) {
        this.target = target;
        // Field names and ids do not always match: mIvTopImg comes from iv_top and mIvWriteImg
        // from iv_write. Renaming an id in the layout means changing it here too. Each lookup
        // throws, naming the quoted field, if the id is absent or the view is not of the given
        // class.
        target.mTvOption = Utils.findRequiredViewAsType(source, R.id.tv_option, "field 'mTvOption'", TextView.class);
        target.mTvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        target.mIvCancel = Utils.findRequiredViewAsType(source, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
        target.mLlCancel = Utils.findRequiredViewAsType(source, R.id.ll_cancel, "field 'mLlCancel'", LinearLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
        target.mCheckAll = Utils.findRequiredViewAsType(source, R.id.check_all, "field 'mCheckAll'", CheckBox.class);
        target.mTvReadOption = Utils.findRequiredViewAsType(source, R.id.tv_read_option, "field 'mTvReadOption'", TextView.class);
        target.mTvFlagOption = Utils.findRequiredViewAsType(source, R.id.tv_flag_option, "field 'mTvFlagOption'", TextView.class);
        target.mTvDelOption = Utils.findRequiredViewAsType(source, R.id.tv_del_option, "field 'mTvDelOption'", TextView.class);
        target.mLlBottomLay = Utils.findRequiredViewAsType(source, R.id.ll_bottom_lay, "field 'mLlBottomLay'", LinearLayout.class);
        target.mIvTopImg = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'mIvTopImg'", ImageView.class);
        target.mIvWriteImg = Utils.findRequiredViewAsType(source, R.id.iv_write, "field 'mIvWriteImg'", ImageView.class);
        target.mIvArrowImg = Utils.findRequiredViewAsType(source, R.id.iv_arrow_img, "field 'mIvArrowImg'", ImageView.class);
        target.mLlTitleLay = Utils.findRequiredViewAsType(source, R.id.ll_title_lay, "field 'mLlTitleLay'", LinearLayout.class);
        target.mMailCatalogueLay = Utils.findRequiredViewAsType(source, R.id.mail_catalogue_lay, "field 'mMailCatalogueLay'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ExchangeMailListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind hit the check above. From here on the
        // activity's view fields are null, so code that touches them after unbind fails.
        this.target = null;
        target.mTvOption = null;
        target.mTvCancel = null;
        target.mIvCancel = null;
        target.mLlCancel = null;
        target.mTvTitle = null;
        target.mTvSubTitle = null;
        target.mCheckAll = null;
        target.mTvReadOption = null;
        target.mTvFlagOption = null;
        target.mTvDelOption = null;
        target.mLlBottomLay = null;
        target.mIvTopImg = null;
        target.mIvWriteImg = null;
        target.mIvArrowImg = null;
        target.mLlTitleLay = null;
        target.mMailCatalogueLay = null;
    }
}
