package com.drarezo.widget.link;

import java.util.regex.Pattern;

/**
 * Link patterns of the chat and contact views.
 */
public final class SDKPatterns {
    /** A web address with or without its scheme: "https://a.example/x?y", "www.a.example", "a.example/path". */
    public static final Pattern AUTOLINK_WEB_URL = Pattern.compile(
            "((?:https?|ftp)://)?(?:[\\w-]+\\.)+[a-zA-Z]{2,63}(?::\\d{1,5})?(?:[/?#][^\\s]*)?");

    private SDKPatterns() {
    }
}
