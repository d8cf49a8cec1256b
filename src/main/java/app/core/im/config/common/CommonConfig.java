/*
 * Reads string settings from one named preference store, opened for single-process use on first
 * access to the lazily created, synchronized singleton.
 */
package app.core.im.config.common;

import com.drarezo.util.McPreferences;

/**
 * Local settings of the IM client kept on the device (a key-value store).
 */
public final class CommonConfig {

    private static final String STORE = "im_common_config";
    private static CommonConfig instance;

    private final McPreferences store;

    private CommonConfig() {
        store = McPreferences.newInstance(STORE, McPreferences.SINGLE_PROCESS_MODE);
    }

    public static synchronized CommonConfig getInstance() {
        if (instance == null) {
            instance = new CommonConfig();
        }
        return instance;
    }

    public String getLocalCommon(String key) {
        // Null when the key was never stored.
        return store.getString(key, null);
    }
}
