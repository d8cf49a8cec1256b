package com.drarezo.widget.link;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens the link under a tap like LinkMovementMethod, but a tap beside any link falls through
 * to the TextView's parent (so a tap on a list row's text still selects the row).
 */
public class McLinkMovementMethod extends LinkMovementMethod {
    private static McLinkMovementMethod instance;

    public static McLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new McLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean handled = super.onTouchEvent(widget, buffer, event);
        if (!handled && event.getAction() == MotionEvent.ACTION_UP && widget.getParent() instanceof android.view.View) {
            return ((android.view.View) widget.getParent()).performClick();
        }
        return handled;
    }
}
