/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served; there is no push service here):
 * setUserAccount keeps the account of this app on this device and answers, as the SDK does, with
 * a "set-account" command result broadcast to the app's PushMessageReceiver; registerPush gives
 * this device a registration id (kept until unregisterPush) and answers with a "register" result.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("regId", regId).putString("appId", appId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra("kind", "register");
        intent.putExtra("command", new MiPushCommandMessage("register", Collections.singletonList(regId), 0, null));
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).edit().remove("regId").apply();
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).edit()
                .putString("account", userAccount).apply();
        boolean ok = userAccount != null && !userAccount.isEmpty();
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra("kind", "command");
        intent.putExtra("command", new MiPushCommandMessage("set-account",
                Collections.singletonList(userAccount), ok ? 0 : 1, ok ? null : "empty account"));
        context.sendBroadcast(intent);
    }
}
