package com.branoro.map.sdk.event;

/** EventBus event: the download/install state and progress (percent) of the module moduleId. */
public class RefreshModuleProgressEvent {

    private final String moduleId;
    private final int state;
    private final int progress;

    public RefreshModuleProgressEvent(String moduleId, int state, int progress) {
        this.moduleId = moduleId;
        this.state = state;
        this.progress = progress;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
