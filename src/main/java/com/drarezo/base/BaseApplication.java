/*
 * Keeps the process's Application in a static field set in onCreate, and counts started activities
 * through lifecycle callbacks registered there; isAppBackground reads that count. getInstance
 * returns null until onCreate has run.
 */
package com.drarezo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's base Application: the process-wide instance, and whether any of its activities is
 * started (foreground) or none is (background).
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * Goes up by one on each onActivityStarted and down by one on each onActivityStopped. Two
     * started screens give 2, and once both have stopped the count is 0.
     */
    private int startedActivities;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isAppBackground() {
        // Zero started activities counts as background, and that includes the time before any
        // activity has started.
        return startedActivities <= 0;
    }
}
