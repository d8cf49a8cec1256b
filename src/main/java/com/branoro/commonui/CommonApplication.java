package com.branoro.commonui;

import android.content.Context;

import com.drarezo.base.BaseApplication;

/**
 * The application context for the shared UI code.
 */
public final class CommonApplication {
    private CommonApplication() {
    }

    public static Context getApp() {
        return BaseApplication.getInstance();
    }
}
