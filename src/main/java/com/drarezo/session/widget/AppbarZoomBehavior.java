/*
 * A CoordinatorLayout behaviour that lets a downward pull at the top stretch an AppBarLayout's
 * height and springs it back after the scroll stops. onLayoutChild records the resting height on
 * the first layout that has one. onNestedPreScroll takes the pull while the bar is fully expanded.
 * setHeight clamps each height, applies it and passes it to the listener. onStopNestedScroll
 * starts the spring-back animation, which the next scroll cancels.
 */
package com.drarezo.session.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An app bar that stretches when the content is pulled down past its top, and springs back on
 * release. The listener hears each new height, so the page can move its header along.
 */
public class AppbarZoomBehavior extends AppBarLayout.Behavior {
    /**
     * The stretch limit is a fraction of the rest height; for example, a 200 px bar can grow to at
     * most 300 px.
     */
    private static final float MAX_STRETCH = 0.5f;

    /**
     * This stays 0 until a layout with a real height, and while it is 0 no stretching happens.
     */
    private int appbarHeight;
    private int currentHeight;
    private ValueAnimator restore;
    private BottomChangeListener bottomChangeListener;

    public AppbarZoomBehavior() {
    }

    public AppbarZoomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomChangeListener(BottomChangeListener listener) {
        this.bottomChangeListener = listener;
    }

    /** The app bar's height at rest. */
    public int getAppbarHeight() {
        return appbarHeight;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        // The height is captured only once, because later layouts during a stretch would report
        // the stretched height as the rest height.
        if (appbarHeight == 0 && abl.getHeight() > 0) {
            appbarHeight = abl.getHeight();
            currentHeight = appbarHeight;
        }
        return handled;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Cancelling here keeps the animation and the finger from both setting the height.
        if (restore != null) {
            restore.cancel();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        boolean stretched = currentHeight > appbarHeight;
        // An offset of zero or more means the bar is not scrolled off at all.
        boolean atTop = getTopAndBottomOffset() >= 0;
        if (appbarHeight > 0 && atTop && (dy < 0 && !target.canScrollVertically(-1) || dy > 0 && stretched)) {
            // pulling down at the top stretches the bar; pushing up shrinks it back first
            setHeight(child, currentHeight - dy / 2);
            // Consuming all of dy keeps the list and the base behaviour still; for example, dy of
            // -20 grows the bar by 10 px, since dy is halved with integer division.
            consumed[1] = dy;
            return;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (currentHeight > appbarHeight) {
            // The bar animates from its current height back to rest over 200 ms, one setHeight per
            // frame.
            restore = ValueAnimator.ofInt(currentHeight, appbarHeight).setDuration(200);
            restore.addUpdateListener(animation -> setHeight(abl, (int) animation.getAnimatedValue()));
            restore.start();
        }
    }

    private void setHeight(AppBarLayout bar, int height) {
        // For example, with a rest height of 200, a request of 350 gives 300 and a request of 150
        // gives 200.
        currentHeight = Math.max(appbarHeight, Math.min(height, (int) (appbarHeight * (1 + MAX_STRETCH))));
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.height = currentHeight;
        bar.setLayoutParams(lp);
        if (bottomChangeListener != null) {
            bottomChangeListener.onBottomChange(bar, currentHeight);
        }
    }

    public interface BottomChangeListener {
        void onBottomChange(AppBarLayout appBarLayout, int height);
    }
}
