package com.drarezo.push.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarezo.base.BaseApplication;

import d.v.logging.LogPrinterDelegate;

/**
 * The app's push registration, whatever vendor's push service delivers: bind keeps the
 * registration id the service gave this device (empty when registration failed); getAccount is
 * that id, the account the app's server pushes to.
 */
public final class UnifiedPush {
    private static final String TAG = "UnifiedPush";
    private static final UnifiedPush INSTANCE = new UnifiedPush();

    private UnifiedPush() {
    }

    public static UnifiedPush getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences("unified_push", Context.MODE_PRIVATE);
    }

    public static void bind(String regId) {
        LogPrinterDelegate.INSTANCE.i(TAG, "bind " + regId);
        preferences().edit().putString("account", regId == null ? "" : regId).apply();
    }

    public String getAccount() {
        return preferences().getString("account", "");
    }
}
