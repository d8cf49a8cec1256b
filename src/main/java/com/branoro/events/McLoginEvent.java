package com.branoro.events;

/** EventBus event (posted sticky) with the outcome of the MUC login. */
public class McLoginEvent {

    private final boolean success;

    public McLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
