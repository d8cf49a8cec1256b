package com.drarezo.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View rotation.
 */
public final class RotateUtil {
    private RotateUtil() {
    }

    /** Turns the view from one angle to another (degrees) over duration ms, keeping the end angle. */
    public static void rotate(View view, float from, float to, int duration) {
        ObjectAnimator.ofFloat(view, View.ROTATION, from, to).setDuration(duration).start();
    }
}
