package com.branoro.bean;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.McPreferences;

/**
 * The app's own key-value settings (e.g. the version that last showed the guide, the last user
 * name typed): one store for the app, and per user the stores that a data erase clears.
 */
public final class ConfigBean {
    private static final ConfigBean INSTANCE = new ConfigBean();

    private ConfigBean() {
    }

    public static ConfigBean getInstance() {
        return INSTANCE;
    }

    private McPreferences app() {
        return McPreferences.newInstance("config", McPreferences.SINGLE_PROCESS_MODE);
    }

    /**
     * The user's stores: with own true, the user's own data (cleared by a data erase), else the
     * user's state kept across an erase where its keys say so.
     */
    public McPreferences getPreferences(String uid, boolean own) {
        return McPreferences.newInstance("config_" + uid + (own ? "_own" : ""), McPreferences.SINGLE_PROCESS_MODE);
    }

    private McPreferences store(boolean userScoped) {
        return userScoped ? getPreferences(MucSdk.uid(), true) : app();
    }

    public void config(String key, String value) {
        config(key, value, false);
    }

    public void config(String key, String value, boolean userScoped) {
        store(userScoped).putString(key, value);
    }

    public void config(String key, boolean value) {
        app().putBoolean(key, value);
    }

    public void config(String key, int value) {
        app().putInt(key, value);
    }

    public String get(String key) {
        return app().getString(key, null);
    }

    public String get(String key, String defValue) {
        return get(key, defValue, false);
    }

    public String get(String key, String defValue, boolean userScoped) {
        return store(userScoped).getString(key, defValue);
    }

    public int getInt(String key) {
        return app().getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return app().getBoolean(key, false);
    }
}
