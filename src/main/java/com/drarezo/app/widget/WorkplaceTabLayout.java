package com.drarezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The workplace's tag tabs: a TabLayout that also takes the scroll offset as a whole number,
 * the form WorkplaceHelper passes when a tag moved.
 */
public class WorkplaceTabLayout extends TabLayout {

    public WorkplaceTabLayout(Context context) {
        super(context);
    }

    public WorkplaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollPosition(int position, int positionOffset, boolean updateSelectedText) {
        setScrollPosition(position, (float) positionOffset, updateSelectedText);
    }
}
