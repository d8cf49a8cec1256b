package com.drarezo.matisse.internal.entity;

import android.net.Uri;

/**
 * A picked gallery item: where it is (content uri and file path) and its MIME type.
 */
public class Item {
    public Uri uri;
    public String path;
    public final String mimeType;

    public Item(Uri uri, String path, String mimeType) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
