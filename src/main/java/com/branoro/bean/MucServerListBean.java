package com.branoro.bean;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.util.McPreferences;

/**
 * Whether the servers of the server list (the configuration the splash fetches) can serve the
 * file a message carries: a 5.0 file (with a fileKey) is kept by the OSS of the "file_oss" entry
 * (kept as "oss_config"), any other file by the IM file server (MIMClient's fileServer).
 */
public final class MucServerListBean {
    private MucServerListBean() {
    }

    public static boolean isVaild(IMMessage message) {
        if (TextUtils.isEmpty(ImMessageFileHelper.id(message))) {
            return false;
        }
        if (ImMessageFileHelper.isWithV5File(message)) {
            return !TextUtils.isEmpty(McPreferences.getDefault().getString("oss_config", null));
        }
        return !TextUtils.isEmpty(MIMClient.getBuilder().fileServer);
    }
}
