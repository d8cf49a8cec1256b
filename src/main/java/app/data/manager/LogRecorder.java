/*
 * A shared singleton that passes each line to MLog under one fixed tag.
 */
package app.data.manager;

import com.drarezo.log.MLog;

import java.util.Locale;

/**
 * Records the steps of message intake in the app's log.
 */
public final class LogRecorder {

    private static final String TAG = "IM-receive";
    private static final LogRecorder INSTANCE = new LogRecorder();

    public static LogRecorder getInstance() {
        return INSTANCE;
    }

    public void i(String msg) {
        MLog.i(TAG, msg);
    }

    public void i(String format, Object... args) {
        // Locale.ROOT keeps the formatted numbers the same whatever the device's language is.
        MLog.i(TAG, String.format(Locale.ROOT, format, args));
    }

    /**
     * Throwables go to MLog.e without the tag.
     */
    public void e(Throwable t) {
        MLog.e(t);
    }
}
