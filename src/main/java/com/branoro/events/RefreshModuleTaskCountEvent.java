package com.branoro.events;

/** EventBus event: reload the task count of one module, or of all when identifier is empty. */
public class RefreshModuleTaskCountEvent {

    private final String identifier;

    public RefreshModuleTaskCountEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
