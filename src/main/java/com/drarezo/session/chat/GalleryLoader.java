package com.drarezo.session.chat;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarezo.log.MLog;
import com.drarezo.util.FileProvider7;

import java.io.File;

/**
 * Finds the content Uri of a picked or made media file.
 */
public final class GalleryLoader {
    private GalleryLoader() {
    }

    /**
     * The file's Uri in the media store, else one through the app's FileProvider; null when the
     * file does not exist.
     */
    public static Uri getUri(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return FileProvider7.getUriForFile(context, file);
    }
}
