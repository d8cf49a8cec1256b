package com.branoro.commonui.widget.floatwindow;

/**
 * The answer to a request for drawing over other apps.
 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
