package com.branoro.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarezo.im.api.model.IMMessage;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;

/**
 * A net-disk file shared in a chat: a tap opens its link ("url") in the web view, titled with its
 * name ("name").
 */
public final class NetDiskUtil {
    private NetDiskUtil() {
    }

    /** A received net-disk file (its element as the row holds it). */
    public static void clickAdapterLeft(Activity activity, int position, String sid, JSONObject file, String appKey) {
        open(activity, file);
    }

    /** A sent net-disk file (its element as JSON text). */
    public static void clickAdapterRight(Activity activity, IMMessage message, String appKey, String resultMessage) {
        try {
            open(activity, JSON.parseObject(TextUtils.isEmpty(resultMessage) ? message.getBody() : resultMessage));
        } catch (RuntimeException e) {
            // not a net-disk file's JSON: nothing to open
        }
    }

    private static void open(Activity activity, JSONObject file) {
        if (file != null && !TextUtils.isEmpty(file.getString("url"))) {
            WebHelper.intent(activity).url(file.getString("url")).title(file.getString("name")).from(From.WEB).start();
        }
    }
}
