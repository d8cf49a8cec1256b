/*
 * Renders views and drawables into ARGB_8888 bitmaps by drawing them onto a Canvas backed by a new
 * bitmap. Both sizes are raised to at least 1, since createBitmap rejects zero or negative sizes.
 */
package com.drarezo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmap conversions.
 */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    /** The view as drawn now, at its laid-out size. */
    public static Bitmap view2Bitmap(View view) {
        // A view that has not been laid out yet reports width 0 and gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without a background, uncovered areas would stay transparent, so white fills them first.
        if (view.getBackground() == null) {
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The drawable drawn at its intrinsic size (1x1 when it has none). */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, at its own size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the bounds, so the drawable is set to fill the canvas. A
        // drawable with no intrinsic size (-1) therefore fills 1 by 1.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
