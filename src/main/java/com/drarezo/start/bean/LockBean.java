package com.drarezo.start.bean;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The gesture lock's screen filter: the screens that run before or without a login (start, login
 * and lock screens) are not locked and don't resume the IM client; and whether the app has just
 * started another activity for a result, so that coming back from it doesn't count as a return
 * from the background.
 */
public final class LockBean {
    private static final Set<String> UNLOCKED_SCREENS = new HashSet<>(Arrays.asList(
            "SplashActivity", "GuidePageActivity", "LoginSelectActivity", "LoginActivity", "LockActivity"));
    private static volatile LockBean instance;

    private boolean startForResult;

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

    public interface Filter {
        boolean apply(String clazz);
    }
}
