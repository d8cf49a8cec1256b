/*
 * Aligns a paged grid to page starts through SnapHelper's two paths: when scrolling settles,
 * findSnapView picks the item whose page to show; on a fling, findTargetSnapPosition picks a
 * page's first position for createScroller's scroller. Both end with calculateDistanceToFinalSnap,
 * which measures from page size, span count and one item's size; other layout managers count as
 * one-item pages.
 */
package com.drarezo.session.widget.pagermanager;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Makes a PagerGridLayoutManager list stop on page starts: a fling moves one page on, a slow drag
 * settles on the nearest page.
 */
public class PagerGridSnapHelper extends SnapHelper {
    /**
     * Gives createScroller its Context; null until attached.
     */
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // SnapHelper refuses a list that already has a fling listener; only another
        // PagerGridSnapHelper's is cleared.
        if (recyclerView != null && recyclerView.getOnFlingListener() instanceof PagerGridSnapHelper
                && recyclerView.getOnFlingListener() != this) {
            // a list set up again (the group settings' strips) takes this helper instead of its last
            recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    private static int pageSize(RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof PagerGridLayoutManager ? ((PagerGridLayoutManager) layoutManager).getPageSize() : 1;
    }

    private static int itemSize(RecyclerView.LayoutManager layoutManager, View view) {
        return layoutManager.canScrollHorizontally() ? layoutManager.getDecoratedMeasuredWidth(view) : layoutManager.getDecoratedMeasuredHeight(view);
    }

    /**
     * Leading edge relative to the padded start along the scroll axis; negative once scrolled
     * past.
     */
    private static int start(RecyclerView.LayoutManager layoutManager, View view) {
        return layoutManager.canScrollHorizontally() ? layoutManager.getDecoratedLeft(view) - layoutManager.getPaddingLeft()
                : layoutManager.getDecoratedTop(view) - layoutManager.getPaddingTop();
    }

    /** Items per line across the paging direction (the grid's span count). */
    private static int lines(RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof PagerGridLayoutManager ? ((PagerGridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int position = layoutManager.getPosition(targetView);
        int pageStart = position / pageSize(layoutManager) * pageSize(layoutManager);
        // Subtracting the target's column offset in its page gives the page start's position, i.e.
        // the scroll needed: with 2 lines and 100 px items, position 13 (page start 8) is column
        // 2, so an edge at 150 means scrolling by -50.
        int distance = start(layoutManager, targetView) - (position - pageStart) / lines(layoutManager) * itemSize(layoutManager, targetView);
        return layoutManager.canScrollHorizontally() ? new int[]{distance, 0} : new int[]{0, distance};
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View first = null;
        // Lowest adapter position, not first in layout order.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child != null && (first == null || layoutManager.getPosition(child) < layoutManager.getPosition(first))) {
                first = child;
            }
        }
        if (first == null) {
            return null;
        }
        int size = pageSize(layoutManager);
        int position = layoutManager.getPosition(first);
        int[] distance = calculateDistanceToFinalSnap(layoutManager, first);
        int offset = Math.abs(distance[0] + distance[1]);
        int pageLength = (size / lines(layoutManager)) * itemSize(layoutManager, first);
        // past half of the page: the next page is the nearer one
        int page = position / size + (offset > pageLength / 2 ? 1 : 0);
        // E.g. page size 8, 2 lines, 100 px items: a page is 400 px, so position 3 with its page
        // start at -250 rounds to page 1, position 8; a view not laid out falls back to the first.
        View snap = layoutManager.findViewByPosition(Math.min(page * size, layoutManager.getItemCount() - 1));
        return snap != null ? snap : first;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View snap = findSnapView(layoutManager);
        if (snap == null) {
            return RecyclerView.NO_POSITION;
        }
        int size = pageSize(layoutManager);
        int page = layoutManager.getPosition(snap) / size;
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int first = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            first = Math.min(first, layoutManager.getPosition(layoutManager.getChildAt(i)));
        }
        int current = first / size;
        // Forward flings go one page past the lowest visible item's page, backward flings to that
        // page, and no velocity on the paging axis to the nearest page.
        int target = velocity > 0 ? current + 1 : velocity < 0 ? current : page;
        int last = (layoutManager.getItemCount() - 1) / size;
        // With 20 items and page size 8 the last page is 2, so a forward fling there returns 16.
        return Math.max(0, Math.min(target, last)) * size;
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(@NonNull RecyclerView.LayoutManager layoutManager) {
        // With no scroller SnapHelper lets the fling run unsnapped.
        if (recyclerView == null) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                int dx = distance[0];
                int dy = distance[1];
                // Re-measured once laid out so the page start, not the target, lands at the edge;
                // zero distance means no update.
                int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Configured time per inch over screen dpi: 60 ms at 480 dpi is 0.125 ms per
                // pixel.
                return (float) PagerConfig.getMillisecondsPreInch() / displayMetrics.densityDpi;
            }
        };
    }
}
