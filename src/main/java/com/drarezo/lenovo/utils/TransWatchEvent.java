package com.drarezo.lenovo.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus event: a net-disk transfer ended, successfully or not; upload tells an upload (true)
 * from a download (false). success and error post it.
 */
public class TransWatchEvent {

    private final boolean success;
    private final boolean upload;

    private TransWatchEvent(boolean success, boolean upload) {
        this.success = success;
        this.upload = upload;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUpload() {
        return upload;
    }

    public static void success(boolean upload) {
        EventBus.getDefault().post(new TransWatchEvent(true, upload));
    }

    public static void error(boolean upload) {
        EventBus.getDefault().post(new TransWatchEvent(false, upload));
    }
}
