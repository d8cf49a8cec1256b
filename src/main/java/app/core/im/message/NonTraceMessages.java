package app.core.im.message;

import com.drarezo.im.api.manager.MmkvManager;

/**
 * The reading countdowns of non-trace messages, kept in the non-trace store.
 */
public final class NonTraceMessages extends ReadCountdown {

    public static final NonTraceMessages HELPER = new NonTraceMessages();

    private NonTraceMessages() {
        super(() -> MmkvManager.Companion.get().mmkv4NonTrace());
    }

    public int getRemainingSeconds(String mid) {
        return remainingSeconds(mid);
    }
}
