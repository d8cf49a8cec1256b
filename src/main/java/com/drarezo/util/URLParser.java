package com.drarezo.util;

import android.net.Uri;

/**
 * Reads the query parameters of a URL.
 */
public class URLParser {
    private final Uri uri;

    public URLParser(String url) {
        uri = Uri.parse(url);
    }

    /** The decoded value of the parameter, null when the URL has none. */
    public String getParam(String name) {
        return uri.getQueryParameter(name);
    }
}
