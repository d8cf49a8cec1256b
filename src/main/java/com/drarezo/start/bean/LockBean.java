package com.drarezo.start.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branoro.bean.SettingBean;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The lock code: when the app comes to the front (its start, or back from the background), its
 * next screen that the screen filter (a LockBean.Filter, as McBaseActivity) does not leave alone
 * opens the lock (LockActivity asking the code, in place of the app's screens) if the user set a
 * code and did not skip it. The filter leaves alone the screens that run before or without a login
 * (start, login and lock screens), which don't resume the IM client either. Coming back from an
 * activity started for a result is no return from the background; signing in or giving the code
 * ends the wait for the code.
 */
public final class LockBean {
    private static final Set<String> UNLOCKED_SCREENS = new HashSet<>(Arrays.asList(
            "SplashActivity", "GuidePageActivity", "LoginSelectActivity", "LoginActivity", "LockActivity"));
    private static volatile LockBean instance;

    private boolean startForResult;
    private boolean locking;

    private LockBean() {
    }

    public static LockBean getInstance(Context context) {
        if (instance == null) {
            synchronized (LockBean.class) {
                if (instance == null) {
                    instance = new LockBean();
                }
            }
        }
        return instance;
    }

    /**
     * @param clazz an activity's simple class name
     * @return true when that screen is one that the lock leaves alone
     */
    public boolean apply(String clazz) {
        return UNLOCKED_SCREENS.contains(clazz);
    }

    public void startForResultFlag(boolean startForResult) {
        this.startForResult = startForResult;
    }

    /** The app comes to the front: its first screen started after none was. */
    public void onForeground() {
        locking |= !startForResult;
    }

    /** A screen comes up: the lock, when this one is the first after the app came to the front. */
    public void onResumed(Activity activity) {
        startForResult = false;
        if (activity instanceof LoginActivity || activity instanceof LockActivity) {
            locking = false;
        } else if (locking && activity instanceof Filter && !((Filter) activity).apply(activity.getClass().getSimpleName())) {
            locking = false;
            if (SettingBean.getInstance().isLockPatternSet() && !SettingBean.getInstance().isSkipLockPattern()) {
                activity.startActivity(new Intent(activity, LockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
    }

    public interface Filter {
        boolean apply(String clazz);
    }
}
