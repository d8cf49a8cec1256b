/*
 * Stand-in for cordova-plugin-camera's FileHelper (the plugin is not a Maven artifact): the one
 * member the app calls, written from its callers.
 */
package org.apache.cordova.camera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    /**
     * A file path for the content: the Uri's own path for a file Uri, else a copy of the content
     * in the app's cache folder (under the name the provider gives it).
     */
    public static String getRealPathFromURI_API11_And_Above(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "content_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = new File(cursor.getString(0)).getName();
            }
        }
        File dir = new File(context.getCacheDir(), "content");
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
        return out.getPath();
    }
}
