package com.drarezo.me.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.connect.R;

/**
 * A row of the "me" page: its name (android:text) at the start, and at the end an optional
 * subtitle (e.g. "NEW" on the settings row) before the arrow.
 */
public class MeOptionView extends FrameLayout {
    private final TextView subtitle;

    public MeOptionView(Context context) {
        this(context, null);
    }

    public MeOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.p_me_option_view, this, true);
        subtitle = findViewById(R.id.me_option_subtitle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.me_option_name)).setText(a.getText(0));
        a.recycle();
    }

    /** Shows the text at the end of the row; null or empty hides it. */
    public void setSubtitle(@Nullable String text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
