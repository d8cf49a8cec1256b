/*
 * Every method passes its message through String.valueOf, so a null message is logged as the text
 * null. The Throwable forms log its toString as the message and attach the stack trace.
 */
package com.drarezo.log;

import android.util.Log;

/**
 * The app's logger: android.util.Log under one tag, or under the caller's tag where one is given.
 */
public final class MLog {
    /**
     * The tag of every call that does not give its own.
     */
    private static final String TAG = "MLog";

    private MLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
