/*
 * Draws a ring indicator as two arcs on shared bounds: a full track, then a bar sweeping the
 * stored progress times 3.6 degrees. setProgress clamps the value and requests a redraw, and each
 * onDraw recomputes the bounds from the current size and padding.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100).
 */
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0xFFEEEEEE);
        bar.setStyle(Paint.Style.STROKE);
        bar.setStrokeWidth(stroke);
        bar.setStrokeCap(Paint.Cap.ROUND);
        bar.setColor(0xFF148EF5);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 draws a full bar and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the path, so the bounds are inset by half a stroke to keep the
        // ring inside the padding; an 8 px stroke in a 100 px view with no padding gives an oval
        // from 4 to 96.
        float half = track.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, track);
        // Angles start at three o'clock and grow clockwise, so -90 is the top; progress 25 sweeps
        // 90 degrees, ending at three o'clock, painted over the track drawn first.
        canvas.drawArc(oval, -90, progress * 3.6f, false, bar);
    }
}
