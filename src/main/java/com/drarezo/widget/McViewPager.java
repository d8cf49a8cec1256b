/*
 * While the pager is locked, both touch hooks return false before the superclass sees the event.
 * The pager then neither takes a drag from its children nor scrolls itself, while setCurrentItem
 * still works.
 */
package com.drarezo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be locked; pages still change through setCurrentItem.
 */
public class McViewPager extends ViewPager {
    private boolean locked;

    public McViewPager(Context context) {
        super(context);
    }

    public McViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: super is not called at all while locked, so no drag state builds up.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
