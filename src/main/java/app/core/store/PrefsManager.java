package app.core.store;

import com.drarezo.util.MMKVExtension;
import com.drarezo.util.McPreferences;

/**
 * The app's preferences: the default MMKV store, where the readers of the same keys look.
 */
public final class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public McPreferences putString(String key, String value) {
        return MMKVExtension.defaultMMKV().putString(key, value);
    }
}
