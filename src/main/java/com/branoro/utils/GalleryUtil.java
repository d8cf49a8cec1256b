package com.branoro.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's picture gallery.
 */
public final class GalleryUtil {
    private GalleryUtil() {
    }

    /**
     * Copies the image into the device's shared pictures folder and has the media scanner add it to
     * the gallery; returns the copy's path, or "" when it could not be copied.
     */
    public static String saveImageToGallery(Context context, String path) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File source = new File(path);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs()) || !source.isFile()) {
            return "";
        }
        String name = source.getName();
        File copy = new File(dir, System.currentTimeMillis() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png"));
        try {
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{copy.getAbsolutePath()}, null, null);
        return copy.getAbsolutePath();
    }
}
