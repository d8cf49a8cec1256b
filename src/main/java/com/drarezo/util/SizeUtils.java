/*
 * Converts density-independent sizes to pixels for the current display.
 */
package com.drarezo.util;

import android.content.Context;

/**
 * Unit conversions.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
