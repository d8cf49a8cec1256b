package com.drarezo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarezo.log.MLog;
import com.drarezo.push.core.UnifiedPush;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers this device with the push service when the IM login succeeds (MainHelper), and takes
 * the registration back when IM disconnects. The service answers XiaomiPushReceiver, which binds
 * the registration id to UnifiedPush (the account the app's server pushes to); unregister unbinds
 * it. The service's app id and key are the application's meta-data MIPUSH_APP_ID and
 * MIPUSH_APP_KEY.
 */
public final class PushUtil {

    private PushUtil() {
    }

    public static void register(Context context) {
        Bundle metaData = metaData(context);
        if (metaData == null) {
            MLog.w("PushUtil: no push app id and key in the manifest");
            return;
        }
        MiPushClient.registerPush(context, String.valueOf(metaData.get("MIPUSH_APP_ID")), String.valueOf(metaData.get("MIPUSH_APP_KEY")));
    }

    public static void unregister(Context context) {
        MiPushClient.unregisterPush(context);
        UnifiedPush.bind(null);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.containsKey("MIPUSH_APP_ID") ? info.metaData : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
