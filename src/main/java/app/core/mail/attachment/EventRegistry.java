package app.core.mail.attachment;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a screen for the attachment download events (DownloadFileEvent, DownloadStateEvent),
 * which are posted on the app's EventBus.
 */
public class EventRegistry {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
