package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The quoted message inside a rich-text bubble; a tap on it opens the chat at the quoted message
 * (see RoamDetailActivity's onRichTextClick).
 */
public class RichQuoteTextLayout extends LinearLayout {
    public RichQuoteTextLayout(Context context) {
        super(context);
    }

    public RichQuoteTextLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
