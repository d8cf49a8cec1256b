package com.drarezo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Writes the bitmap as a PNG in the app's cache folder and returns the file (null on failure). */
    public static File toFile(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "bitmap_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
