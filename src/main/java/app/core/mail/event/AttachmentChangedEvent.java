package app.core.mail.event;

import app.core.mail.attachment.AttachmentViewInfo;

/** EventBus event: this mail attachment was downloaded and its local copy changed. */
public class AttachmentChangedEvent {

    private final AttachmentViewInfo attachmentViewInfo;

    public AttachmentChangedEvent(AttachmentViewInfo attachmentViewInfo) {
        this.attachmentViewInfo = attachmentViewInfo;
    }
}
