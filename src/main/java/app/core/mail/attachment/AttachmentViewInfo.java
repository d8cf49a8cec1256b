package app.core.mail.attachment;

import android.net.Uri;

import com.melletix.k9.mail.Part;

/**
 * One attachment as the screens show it: its name, where its content is (uri), its size, whether a
 * local copy is held (cached), and its part of the message.
 */
public class AttachmentViewInfo {
    public final Part part;
    public boolean cached;
    private final String fileName;
    private final Uri uri;
    private final long size;

    public AttachmentViewInfo(Part part, String fileName, Uri uri, long size, boolean cached) {
        this.part = part;
        this.fileName = fileName;
        this.uri = uri;
        this.size = size;
        this.cached = cached;
    }

    public String getFileName() {
        return fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
