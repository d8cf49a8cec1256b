/*
 * Base activity for the app's screens. It stores the application instance, supplies the tips
 * dialog delegate and runs Emojix on created views. It shows or hides loading in response to
 * ShowLoadingDialogEvent. It also works with the LockBean singleton: it acts as its class-name
 * filter, resumes the IM client on resume for screens the filter does not match, and sets a flag
 * when an activity is started for a result.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.bean.LockBean;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.ConnectApplication;
import com.branoro.events.ShowLoadingDialogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class McBaseActivity extends BaseActivity<ConnectApplication> implements LockBean.Filter {


    @Deprecated
    public ConnectApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only set here, so the field is null until onCreate has run.
        application = ConnectApplication.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void reportException(Throwable e) {
        getAppContext().reportException(e);
    }

    @Override
    public boolean apply(String clazz) {
        // Delegates the class-name check to the LockBean singleton. onResume uses the same check
        // for this activity's simple name.
        return LockBean.getInstance(this).apply(clazz);
    }

    @Override
    public TipsDialogDelegate getTipsDialogDelegate() {
        // A new delegate is created on every call.
        return new McTipsDialogDelegate(this);
    }

    @Override
    public void afterCreateView(@Nullable View view) {
        Emojix.wrapView(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        if (event.isShow()) {
            // An activity without window focus ignores a show request, so only the foreground
            // screen displays the dialog. Hide requests are always applied.
            if (hasWindowFocus()) {
                showLoading(event.isCancelable());
            }
        } else {
            hideTipsDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The IM client is resumed with the current uid, employee id and token only when
        // LockBean.apply returns false for this class. Any exception is logged so that resuming
        // cannot crash the screen.
        if (!LockBean.getInstance(this).apply(this.getClass().getSimpleName())) {
            try {
                MIMClient.onResume(MucSdk.uid(),MucSdk.empId(),MucSdk.accessToken());
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int resultCode) {
        super.startActivityForResult(intent, resultCode);
        // The parameter is really the request code. Activity.startActivity forwards with request
        // code -1, which equals RESULT_OK, so plain starts do not set the flag.
        if (resultCode != Activity.RESULT_OK) {
            LockBean.getInstance(this).startForResultFlag(true);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int resultCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, resultCode, options);
        // Same rule as the two-argument overload: any request code other than RESULT_OK sets the
        // LockBean flag.
        if (resultCode != Activity.RESULT_OK) {
            LockBean.getInstance(this).startForResultFlag(true);
        }

    }
}
