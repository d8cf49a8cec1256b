/*
 * Adds no behaviour to AppCompatImageView; the context-only constructor serves code, the attribute
 * one serves XML layout inflation.
 */
package com.branoro.serviceno.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The cover image of a service-number message.
 */
public class SNCoverView extends AppCompatImageView {
    public SNCoverView(Context context) {
        super(context);
    }

    public SNCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
