package com.drarezo.mail.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * The base of the mail screens: the app's base activity, registered with EventBus once the
 * screen is made (when it has @Subscribe methods and did not register itself) until it is gone.
 */
public abstract class BaseMailActivity extends BaseActivity<BaseApplication> {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscriberMethods() {
        for (Class<?> c = getClass(); c != BaseMailActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What the toolbar's back button does.
     */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (getNavigationButton() != null) {
            getNavigationButton().setOnClickListener(listener);
        }
    }
}
