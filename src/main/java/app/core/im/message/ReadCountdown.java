package app.core.im.message;

import android.text.TextUtils;

import com.drarezo.util.McPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading countdown of self-destroying messages, by mid: when reading started (kept in a
 * key-value store, so it survives a restart) and how many seconds are left. -1 means not read
 * yet, 0 or more is reading, -2 is read and expired.
 */
public class ReadCountdown {

    /** Key of the server-configured time limit (seconds) in the default store. */
    public static final String TIME_LIMIT_KEY = "mixin_time_limit";
    public static final int DEFAULT_TIME_LIMIT = 30;

    private final StoreProvider provider;

    public interface StoreProvider {
        McPreferences store();
    }

    public ReadCountdown(StoreProvider provider) {
        this.provider = provider;
    }

    public static int timeLimit() {
        String limit = McPreferences.newInstance(null, McPreferences.SINGLE_PROCESS_MODE).getString(TIME_LIMIT_KEY, null);
        try {
            return TextUtils.isEmpty(limit) ? DEFAULT_TIME_LIMIT : Integer.parseInt(limit.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_TIME_LIMIT;
        }
    }

    public int remainingSeconds(String mid) {
        if (TextUtils.isEmpty(mid)) {
            return -1;
        }
        long readAt = provider.store().getLong(mid, 0);
        if (readAt == 0) {
            return -1;
        }
        long left = timeLimit() - (System.currentTimeMillis() - readAt) / 1000;
        return left >= 0 ? (int) left : -2;
    }

    /**
     * Starts the countdown of mid at time at (milliseconds), unless it started already.
     */
    public void start(String mid, long at) {
        McPreferences store = provider.store();
        if (!TextUtils.isEmpty(mid) && store.getLong(mid, 0) == 0) {
            store.putLong(mid, at).apply();
        }
    }

    /**
     * The mids whose countdown ended.
     */
    public List<String> expired() {
        List<String> mids = new ArrayList<>();
        String[] keys = provider.store().allKeys();
        if (keys != null) {
            for (String mid : keys) {
                if (remainingSeconds(mid) < -1) {
                    mids.add(mid);
                }
            }
        }
        return mids;
    }

    public void forget(String mid) {
        provider.store().remove(mid).apply();
    }
}
