/*
 * Carries the path of a failed transfer and its error; both fields are final, set once by the
 * constructor, and never checked for null.
 */
package com.drarezo.im.api.events;

/**
 * A file transfer failed (posted on EventBus).
 */
public class FileErrorEvent {

    private final String filePath;
    private final Throwable error;

    public FileErrorEvent(String filePath, Throwable error) {
        this.filePath = filePath;
        this.error = error;
    }

    public String getFilePath() {
        return filePath;
    }

    public Throwable getError() {
        return error;
    }
}
