package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A full-screen viewer's root that is dragged down to close: a vertical drag moves and shrinks
 * the content and reports its progress (0 at rest, 1 at a third of the height); released past a
 * quarter of the way it dismisses, else it springs back and cancels.
 */
public class DismissFrameLayout extends FrameLayout {
    private static final float DISMISS_PROGRESS = 0.25f;
    private final int touchSlop;
    private OnDismissListener dismissListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DismissFrameLayout(Context context) {
        this(context, null);
    }

    public DismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a downward drag that is more vertical than horizontal starts a dismiss.
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // No child took the touch: this layout follows the gesture itself.
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dy = event.getRawY() - downY;
                dragging = dy > touchSlop && dy > Math.abs(event.getRawX() - downX);
            }
            if (!dragging) {
                return super.onTouchEvent(event);
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(event.getRawX() - downX, Math.max(0, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (progress(event.getRawY() - downY) >= DISMISS_PROGRESS && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                } else {
                    restore();
                }
                return true;
            default:
                return true;
        }
    }

    private float progress(float dy) {
        int height = getHeight();
        return height == 0 ? 0 : Math.min(1f, Math.max(0f, dy / (height / 3f)));
    }

    private void move(float dx, float dy) {
        float progress = progress(dy);
        float scale = 1f - progress * 0.5f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(dx);
            child.setTranslationY(dy);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        if (dismissListener != null) {
            dismissListener.onScaleProgress(progress);
        }
    }

    private void restore() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
    }

    public interface OnDismissListener {
        /** The drag was released before the dismiss point: the content goes back. */
        void onCancel();

        /** The drag was released past the dismiss point: the viewer should close. */
        void onDismiss();

        /** The drag's progress, from 0 (at rest) to 1. */
        void onScaleProgress(float progress);
    }
}
