package com.drarezo.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Theme attributes and resources looked up by name.
 */
public final class ResUtils {
    private ResUtils() {
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /** The integer resource of that name, or def when there is none. */
    public static int getIntegerByName(Context context, String name, int def) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id == 0 ? def : context.getResources().getInteger(id);
    }

    /** The drawable resource id of that name, 0 when there is none. */
    public static int getDrawableIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
