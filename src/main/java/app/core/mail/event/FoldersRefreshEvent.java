package app.core.mail.event;

/** EventBus event: an Exchange folder operation ended (success or not); isDraft for drafts. */
public class FoldersRefreshEvent {

    private final boolean isDraft;
    private final boolean success;

    public FoldersRefreshEvent(boolean isDraft, boolean success) {
        this.isDraft = isDraft;
        this.success = success;
    }
}
