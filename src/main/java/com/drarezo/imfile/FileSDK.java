/*
 * Holds process-wide settings for IM file transfers. One shared Option holds the download
 * directory, and a volatile flag records whether the 5.0 sender is used, so a value set on one
 * thread is seen on others.
 */
package com.drarezo.imfile;

import com.drarezo.im.api.MIMClient;

import java.io.File;

/**
 * Settings of the IM file transfers: where downloads go, and whether the 5.0 file sender is used.
 */
public final class FileSDK {

    private static final Option OPTION = new Option();
    private static volatile boolean useV5Sender;

    private FileSDK() {
    }

    public static Option getOption() {
        return OPTION;
    }

    public static void useV5Sender(boolean use) {
        useV5Sender = use;
    }

    public static class Option {
        private String downloadDir;

        public String getDownloadDir() {
            // With no directory set, this falls back to im_files under the app's private files
            // dir, rebuilt on each call. Before MIMClient has a context, null is returned.
            if (downloadDir == null && MIMClient.getContext() != null) {
                return new File(MIMClient.getContext().getFilesDir(), "im_files").getPath();
            }
            return downloadDir;
        }

        public void setDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
        }
    }
}
