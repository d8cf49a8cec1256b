package com.drarezo.session.widget.pagermanager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out in pages of rows x columns, each item a column's width (horizontal
 * paging) or a row's height (vertical paging) of the list.
 */
public class PagerGridLayoutManager extends GridLayoutManager {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;

    /**
     * @param orientation {@link #HORIZONTAL} to page sideways, {@link #VERTICAL} to page down
     */
    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        super(null, orientation == HORIZONTAL ? rows : columns,
                orientation == HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        this.rows = rows;
        this.columns = columns;
    }

    /** Items on one page. */
    public int getPageSize() {
        return rows * columns;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (getOrientation() == RecyclerView.HORIZONTAL) {
            lp.width = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        } else {
            lp.height = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        }
        return super.checkLayoutParams(lp);
    }
}
