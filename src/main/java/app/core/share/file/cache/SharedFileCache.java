package app.core.share.file.cache;

import android.content.Context;

import com.drarezo.base.BaseApplication;

import java.io.File;

/**
 * The copies of files the app shares out (images saved for sharing in the external cache, files
 * handed to other apps in the "share" cache folder); clearFileCache deletes them.
 */
public final class SharedFileCache {
    private static final SharedFileCache INSTANCE = new SharedFileCache();

    private SharedFileCache() {
    }

    public static SharedFileCache getInstance() {
        return INSTANCE;
    }

    public File getDir(Context context) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        return dir;
    }

    public void clearFileCache() {
        Context context = BaseApplication.getInstance();
        delete(getDir(context));
        File external = context.getExternalCacheDir();
        if (external != null) {
            File[] files = external.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
