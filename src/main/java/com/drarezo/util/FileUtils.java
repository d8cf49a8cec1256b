package com.drarezo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * File and folder helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * A picked document as a file under its own name: a file Uri's own, else a copy in a new
     * folder under the cache's folder.
     */
    public static File localFile(Context context, Uri uri, String folder) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                name = c.getString(0);
            }
        }
        File dir = new File(context.getCacheDir(), folder + "/" + System.currentTimeMillis());
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        return file.isDirectory() ? deleteDir(file) : file.delete();
    }

    public static boolean deleteFile(String path) {
        return path == null || deleteFile(new File(path));
    }

    /** Deletes the folder and its contents. */
    public static boolean deleteDir(File dir) {
        return deleteAllInDir(dir) && (dir == null || !dir.exists() || dir.delete());
    }

    /** Empties the folder, keeping the folder itself. */
    public static boolean deleteAllInDir(File dir) {
        return deleteFilesInDirWithFilter(dir, file -> true);
    }

    /** Deletes the entries of the folder that the filter accepts (folders with their contents). */
    public static boolean deleteFilesInDirWithFilter(File dir, FileFilter filter) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        File[] files = dir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File file : files) {
                if (filter.accept(file)) {
                    ok &= deleteFile(file);
                }
            }
        }
        return ok;
    }

    public static String getFileExtension(File file) {
        return getFileExtension(file == null ? null : file.getPath());
    }

    /** "report.PDF" gives "PDF"; a name without an extension gives "". */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /** 1536 gives "1.50KB". */
    public static String byte2FitMemorySize(long size) {
        if (size < 0) {
            return "";
        } else if (size < 1024) {
            return String.format(Locale.getDefault(), "%dB", size);
        } else if (size < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024d);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / (1024d * 1024));
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / (1024d * 1024 * 1024));
    }
}
