package com.drarezo.todo;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class TodoHeaderAdapter {

    /** EventBus event that carries nothing. */
    public static class RefreshUnread {
    }
}
