package app.core.mail.attachment;

/**
 * Told how far an attachment's download got; the tag names the download.
 */
public interface AttachmentProgressListener {
    String getTag();

    void onProgress(long size);
}
