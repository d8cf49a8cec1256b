/*
 * Wraps MLog under the one IM-file tag so transfer lines can be filtered together. The task-id
 * variants put [taskId] before the message to tie each line to one transfer.
 */
package com.drarezo.imfile.api.logger;

import com.drarezo.log.MLog;

/**
 * The log of the IM file transfers, by task id.
 */
public final class FileLog {

    private static final String TAG = "IM-file";

    private FileLog() {
    }

    public static void d(String msg) {
        MLog.d(TAG, msg);
    }

    public static void i(String msg) {
        MLog.i(TAG, msg);
    }

    public static void i(String msg, String taskId) {
        MLog.i(TAG, "[" + taskId + "] " + msg);
    }

    public static void e(String msg, String taskId) {
        MLog.e(TAG + " [" + taskId + "] " + msg);
    }

    public static void e(String msg, String taskId, Throwable t) {
        // The message line is logged first, then the throwable as a separate entry.
        e(msg, taskId);
        MLog.e(t);
    }

    public static void e(String msg, Throwable t) {
        MLog.e(TAG + " " + msg);
        MLog.e(t);
    }
}
