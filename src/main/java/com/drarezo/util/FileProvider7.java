package com.drarezo.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * A Uri for a file that other apps may open: a content URI of the app's FileProvider (Android 7
 * refuses file URIs across apps).
 */
public final class FileProvider7 {
    private FileProvider7() {
    }

    public static Uri getUriForFile(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
