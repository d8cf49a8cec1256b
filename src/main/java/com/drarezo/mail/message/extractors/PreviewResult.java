package com.drarezo.mail.message.extractors;

/**
 * A message's preview text, or that it needs one it lacks.
 */
public class PreviewResult {
    private final boolean previewNeeded;
    private final String previewText;

    public PreviewResult(boolean previewNeeded, String previewText) {
        this.previewNeeded = previewNeeded;
        this.previewText = previewText;
    }

    public boolean isPreviewNeeded() {
        return previewNeeded;
    }

    public String getPreviewText() {
        return previewText;
    }
}
