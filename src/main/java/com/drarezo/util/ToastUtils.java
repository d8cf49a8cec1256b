/*
 * Shows short or long toasts from text or a string resource. All four public methods go through
 * one private show, which checks its input before making the toast.
 */
package com.drarezo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a text or a string resource.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        // A null context, or null or empty text, shows nothing, so callers may pass a message that
        // was never set.
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        // With the application context, the toast holds no reference to a calling activity after
        // that activity closes.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
