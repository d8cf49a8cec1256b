/*
 * Draws the letters in equal-height cells down the view and turns a touch's Y into a cell index.
 * The highlighted letter is shared state: setLetter sets it from outside, the touch handler sets
 * it as the finger moves, and both redraw the view.
 */
package com.branoro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The index bar at a list's edge: its letters one under another, the current one highlighted.
 * Touching or sliding over it reports the letter under the finger and shows it in the dialog
 * view while the finger is down.
 */
public class Sidebar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    private String letter;
    private TextView dialog;
    private OnTouchingChangedListener listener;

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        // A null array becomes an empty one, so onDraw and onTouchEvent can rely on letters never
        // being null; the array passed in is kept as-is, not copied.
        this.letters = letters == null ? new String[0] : letters;
        invalidate();
    }

    /** Highlights the letter. */
    public void setLetter(String letter) {
        this.letter = letter;
        invalidate();
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(letters[i].equals(letter) ? 0xFF148EF5 : Color.GRAY);
            // This centres the baseline in the cell. Ascent is negative, so subtracting half of
            // descent + ascent moves the text down to the middle: with cell 20, ascent -11 and
            // descent 3, row 0 is drawn at 10 + 4 = 14.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dialog != null) {
                dialog.setVisibility(GONE);
            }
            return true;
        }
        // Scales Y to a cell: with height 520, 26 letters and Y 270 this gives 13.5, truncated to
        // 13. The clamp keeps a touch dragged above or below the view on the first or last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        String touched = letters[index];
        // A move that stays within one letter is ignored, so the listener fires once per change;
        // ACTION_DOWN always reports, even on the letter already highlighted.
        if (!touched.equals(letter) || event.getAction() == MotionEvent.ACTION_DOWN) {
            setLetter(touched);
            if (dialog != null) {
                dialog.setText(touched);
                dialog.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingChanged(touched);
            }
        }
        return true;
    }

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String letter);
    }
}
