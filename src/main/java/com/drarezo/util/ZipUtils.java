/*
 * Extracts every entry of a zip archive to a folder on disk. Each entry's resolved path is checked
 * against the destination before anything is written for it, and file contents are copied in 8 KB
 * chunks.
 */
package com.drarezo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive helpers.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Unpacks the archive into destDir (the archive's own folder when null). Entries that would land outside destDir are refused.
     */
    public static void unzipFile(File zipFile, File destDir) throws IOException {
        File dest = destDir != null ? destDir : zipFile.getParentFile();
        // The trailing separator makes the prefix test exact. With root /data/out/, an entry
        // resolving to /data/outside/x is refused, which a bare /data/out prefix would let
        // through.
        String root = dest.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named ../x ends up
                // outside root. It aborts the whole extraction, and earlier entries stay written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list files without their folder entries, so each file's parent
                // folders are made here.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // At the end of the stream, read returns -1, which the > 0 test stops on.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
