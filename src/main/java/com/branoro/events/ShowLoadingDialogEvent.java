package com.branoro.events;

/** EventBus event: shows (show = true, optionally cancelable) or hides the loading dialog. */
public class ShowLoadingDialogEvent {

    private final boolean show;
    private final boolean cancelable;

    public ShowLoadingDialogEvent(boolean show, boolean cancelable) {
        this.show = show;
        this.cancelable = cancelable;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
