/*
 * Keeps one watermark per view. The drawable is added to the view's overlay and remembered in a
 * view tag, so a later wrap can find and remove it. A layout listener keeps its bounds equal to
 * the view's size while it is still the tagged drawable.
 */
package com.branoro.widget.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Watermarks: a text repeated in slanted rows over a view (drawn in the view's overlay, above its
 * content).
 */
public final class WaterContainer {
    private WaterContainer() {
    }

    /** Lays the default watermark of the text over the view. */
    public static void wrap(View view, String text) {
        wrap(view, getDefaultDrawable(view.getContext(), text));
    }

    /** Lays the drawable over the whole view; null takes the watermark away. */
    public static void wrap(View view, @Nullable Drawable drawable) {
        Object old = view.getTag(com.branoro.wrap.R.id.mc_watermark);
        if (old instanceof Drawable) {
            view.getOverlay().remove((Drawable) old);
        }
        view.setTag(com.branoro.wrap.R.id.mc_watermark, drawable);
        if (drawable != null) {
            // The bounds come from the current width and height, which are 0 before the first
            // layout; the listener below corrects them once the view is laid out.
            drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getOverlay().add(drawable);
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // Listeners from earlier wraps are not removed here. Each one removes itself
                    // at the first layout after its drawable stops being the tagged one, for
                    // example after wrap(view, null).
                    if (v.getTag(com.branoro.wrap.R.id.mc_watermark) == drawable) {
                        drawable.setBounds(0, 0, r - l, b - t);
                    } else {
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    /** The text in light grey, turned by -20 degrees, repeated over the whole bounds. */
    public static Drawable getDefaultDrawable(Context context, String text) {
        return new WatermarkDrawable(text, 14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private static final class WatermarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WatermarkDrawable(String text, float textSize) {
            this.text = text == null ? "" : text;
            // Black with alpha 0x22 out of 0xFF, so the text shows faintly over the content.
            paint.setColor(0x22000000);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // The horizontal pitch is the text width plus a gap of three text sizes, so even empty
            // text gives a positive step and the loops end.
            float width = paint.measureText(text) + paint.getTextSize() * 3;
            float step = paint.getTextSize() * 6;
            canvas.save();
            canvas.clipRect(bounds);
            canvas.rotate(-20, bounds.centerX(), bounds.centerY());
            // The grid spans a square of side 2 * extent around the centre. Half the diagonal of
            // any rectangle is shorter than its longer side, so the rotated grid still reaches
            // every corner: a 1080 x 1920 view has a half-diagonal of about 1101, well within
            // 1920.
            float extent = Math.max(bounds.width(), bounds.height());
            for (float y = bounds.centerY() - extent; y < bounds.centerY() + extent; y += step) {
                for (float x = bounds.centerX() - extent; x < bounds.centerX() + extent; x += width) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // This replaces the 0x22 alpha set in the constructor.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
