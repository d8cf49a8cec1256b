package com.branoro.events;

/** EventBus event: recount the unread badge of the home tab of the module named by identifier. */
public class UpdateTabUnreadEvent {

    private final String identifier;

    public UpdateTabUnreadEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
