package com.drarezo.im.api.manager;

import com.drarezo.im.api.listener.ImSetCacheListener;
import com.drarezo.im.api.model.DiffCacheInfo;
import com.drarezo.util.McPreferences;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.Map;

import app.message.ListenerRegistry;

/**
 * The signed-in user's IM settings: the session assignments kept for them (which sessions belong
 * to the MiXin aid, the group aid, the service numbers, which are pinned) and mute-all.
 */
public final class SettingManager {

    private static final String KEY_CACHE_INFO = "setting_cache_info";
    private static final String KEY_MUTE_ALERTS = "setting_mute_alerts";
    private static final SettingManager INSTANCE = new SettingManager();

    private final Gson gson = new Gson();

    public static SettingManager get() {
        return INSTANCE;
    }

    private McPreferences store() {
        return MmkvManager.Companion.get().myMmkv();
    }

    public CacheInfo getCacheInfo() {
        CacheInfo info = gson.fromJson(store().getString(KEY_CACHE_INFO, null), CacheInfo.class);
        return info == null ? new CacheInfo() : info;
    }

    public boolean isMuteAlerts() {
        return store().getBoolean(KEY_MUTE_ALERTS, false);
    }

    public void setMuteAlerts(boolean muteAlerts) {
        store().putBoolean(KEY_MUTE_ALERTS, muteAlerts).apply();
        ListenerRegistry.getInstance().get(ImSetCacheListener.class).async().forEach(l -> l.onResult(new DiffCacheInfo()));
    }

    /**
     * Session assignments: the value "a" marks a sid (lower case) as assigned.
     */
    public static class CacheInfo {
        public Map<String, String> miXin_id;
        public Map<String, String> group_id;
        public Map<String, String> service_id;
        public Collection<String> stickySids;
    }
}
