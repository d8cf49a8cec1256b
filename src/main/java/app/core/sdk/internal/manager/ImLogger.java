package app.core.sdk.internal.manager;

import com.drarezo.log.MLog;

/**
 * The IM client's log, written through the app's logger with an "IM" tag.
 */
public final class ImLogger {

    private static final String TAG = "IM";
    private static final ImLogger INSTANCE = new ImLogger();

    public static ImLogger getInstance() {
        return INSTANCE;
    }

    public void info(String msg) {
        MLog.i(TAG, msg);
    }

    public void e(String msg) {
        MLog.e(TAG + ": " + msg);
    }

    public void error(Throwable t) {
        MLog.e(t);
    }
}
