package com.branoro.receiver;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class ConnectionChangeReceiver {

    /** Named by the EventBus index as a subscriber; a bare shell. */
    public static class ConnectionObserver {
    }
}
