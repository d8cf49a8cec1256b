package com.drarezo.im.api.utils;

import java.io.File;

/**
 * File helpers of the IM file transfers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** The size of a file, 0 when it does not exist. */
    public static long getFileSize(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.isFile() ? f.length() : 0;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** The file's name with its extension. */
    public static String getFileNameWithExt(String path) {
        return new File(path).getName();
    }
}
