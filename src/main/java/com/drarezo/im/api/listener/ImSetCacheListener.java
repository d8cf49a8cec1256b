package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.DiffCacheInfo;

/**
 * The signed-in user's IM settings (SettingManager) changed.
 */
public interface ImSetCacheListener extends ImListener {
    void onResult(DiffCacheInfo info);
}
