package com.branoro.commonui.util;

/**
 * Which optional modules are built into the app.
 */
public final class ClassUtil {
    private ClassUtil() {
    }

    /** Whether the mail module is in the app. */
    public static boolean isMailPresent() {
        try {
            Class.forName("com.drarezo.mail.utils.DrareZoMailHelper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
