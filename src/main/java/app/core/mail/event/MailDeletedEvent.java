package app.core.mail.event;

/** EventBus event: the mail with this item id was deleted (moved away) on the server. */
public class MailDeletedEvent {

    private final String itemId;

    public MailDeletedEvent(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
