package com.drarezo.widget.link;

import java.util.regex.Pattern;

/**
 * Linkify patterns of the app.
 */
public final class McLinkify {
    /** A phone number as people type it: an optional "+", then 5 to 20 digits, spaces or dashes. */
    public static final Pattern WECHAT_PHONE = Pattern.compile("\\+?\\d[\\d -]{3,18}\\d");

    private McLinkify() {
    }
}
