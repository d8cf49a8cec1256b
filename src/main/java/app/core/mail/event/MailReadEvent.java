package app.core.mail.event;

/** EventBus event: the mail with this item id was marked read on the server. */
public class MailReadEvent {

    private final String itemId;

    public MailReadEvent(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
