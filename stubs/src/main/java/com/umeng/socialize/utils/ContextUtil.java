/*
 * Stand-in for the Umeng share SDK (not served): the application's package name.
 */
package com.umeng.socialize.utils;

import android.app.Application;

public class ContextUtil {
    public static String getPackageName() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getPackageName();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
