package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept as image files.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Writes the bitmap as name.png in the app's cache folder; returns its path, or "" on failure. */
    public static String bitmapToImage(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
