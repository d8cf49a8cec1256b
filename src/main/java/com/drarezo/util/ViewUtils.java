package com.drarezo.util;

import android.app.Activity;
import android.view.View;

/**
 * Window and view helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Hides (or shows again) the status and navigation bars; a swipe brings them back for a while. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(fullScreen ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
    }
}
