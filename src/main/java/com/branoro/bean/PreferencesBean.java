/*
 * Gives each user a private SharedPreferences file of their own, opened through the application
 * context; the single instance holds no state.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarezo.base.BaseApplication;

/**
 * Each user's own preferences (e.g. search history).
 */
public final class PreferencesBean {
    private static final PreferencesBean INSTANCE = new PreferencesBean();

    private PreferencesBean() {
    }

    public static PreferencesBean getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getUserPreferences(String uid) {
        // For uid "42" the file is "user_preferences_42".
        return BaseApplication.getInstance().getSharedPreferences("user_preferences_" + uid, Context.MODE_PRIVATE);
    }
}
