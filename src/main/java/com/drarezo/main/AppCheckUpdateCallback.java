package com.drarezo.main;

/**
 * The answer of AppUpdateTask.checkUpdate: whether a newer version of the app exists.
 */
public interface AppCheckUpdateCallback {
    void onSuccess(boolean hasNewVersion);
}
