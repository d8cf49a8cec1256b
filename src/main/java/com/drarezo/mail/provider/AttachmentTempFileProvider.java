package com.drarezo.mail.provider;

import android.content.Context;
import android.net.Uri;

import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.security.MxFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local copies of downloaded mail attachments: one file per attachment (its uri) in the mail
 * download folder (MxFileManager's folder, "mail_download"), which the file chooser lists as
 * files from mail. The file is named by the attachment's name after a tag of its uri, so
 * same-named attachments of other mails have their own copies.
 */
public class AttachmentTempFileProvider {

    public static File getTempFileForUri(Uri uri, String fileName, Context context) {
        File dir = new File(MxFileManager.getDir(context), DrareZoMailHelper.MAIL_DOWNLOAD);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Integer.toHexString(uri.hashCode()) + "_" + new File(fileName).getName());
    }

    /**
     * Copies the content at uri into the file, unless the file already holds something.
     */
    public static void writeUriContentToTempFileIfNotExists(Context context, Uri uri, File tempFile) throws IOException {
        if (tempFile.exists() && tempFile.length() > 0) {
            return;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(tempFile)) {
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        }
    }
}
