/*
 * A text view styled in code as a settings row, with the text vertically centered, 16 dp padding
 * on both sides and a 15 sp text size.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A settings row that shows a line of text (the person-assistant setting screen's entry).
 */
public class SettingOptionTextView extends AppCompatTextView {

    public SettingOptionTextView(Context context) {
        this(context, null);
    }

    public SettingOptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The dp value is turned into pixels with the display density; for example, 16 dp at
        // density 2 gives 32 px, and the int cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }
}
