package com.branoro.bean;

import android.text.TextUtils;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.McPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's settings: the screen lock (keys "lock_face_enable", "skip_lock_pattern",
 * "lock_pattern", which holds the MD5 of the pattern's code, not the code) and each group's receive mode (0 normal, 1 muted, 2 to the group assistant),
 * kept per user and cached for the current one.
 */
public final class SettingBean {
    private static final SettingBean INSTANCE = new SettingBean();
    private static final String REC_MODE = "rec_mode_";

    private final Map<String, Integer> recModes = new ConcurrentHashMap<>();
    private String cacheUid;

    private SettingBean() {
    }

    public static SettingBean getInstance() {
        return INSTANCE;
    }

    private McPreferences store() {
        return McPreferences.newInstance("setting_" + MucSdk.uid(), McPreferences.SINGLE_PROCESS_MODE);
    }

    public boolean isLockFaceEnable() {
        return store().getBoolean("lock_face_enable", false);
    }

    public boolean isSkipLockPattern() {
        return store().getBoolean("skip_lock_pattern", false);
    }

    public boolean isLockPatternSet() {
        return !TextUtils.isEmpty(store().getString("lock_pattern", null));
    }

    public void setSkipLockPattern(boolean skip) {
        store().putBoolean("skip_lock_pattern", skip);
    }

    public void setLockPattern(String code) {
        store().putString("lock_pattern", AlgorithmUtils.MD5.getMd5(code));
    }

    /**
     * Whether code is the pattern that setLockPattern stored; false while none is set.
     */
    public boolean checkLockPattern(String code) {
        String hash = store().getString("lock_pattern", null);
        return !TextUtils.isEmpty(hash) && code != null && hash.equals(AlgorithmUtils.MD5.getMd5(code));
    }

    /**
     * Reads the current user's receive modes again.
     */
    public synchronized void reloadClientCache() {
        McPreferences store = store();
        recModes.clear();
        String[] keys = store.allKeys();
        if (keys != null) {
            for (String key : keys) {
                if (key.startsWith(REC_MODE)) {
                    recModes.put(key.substring(REC_MODE.length()), store.getInt(key, 0));
                }
            }
        }
        cacheUid = MucSdk.uid();
    }

    public int getRecMode(String sid) {
        if (!TextUtils.equals(cacheUid, MucSdk.uid())) {
            reloadClientCache();
        }
        Integer mode = recModes.get(sid);
        return mode == null ? 0 : mode;
    }

    /**
     * Whether the group is muted or handed to the group assistant.
     */
    public boolean inMuteOrAid(String sid) {
        return getRecMode(sid) != 0;
    }

    public void setTeamRecMode(String sid, int mode) {
        store().putInt(REC_MODE + sid, mode);
        if (TextUtils.equals(cacheUid, MucSdk.uid())) {
            recModes.put(sid, mode);
        }
    }
}
