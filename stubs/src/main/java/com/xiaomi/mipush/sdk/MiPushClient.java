/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served; there is no push service here):
 * setUserAccount keeps the account of this app on this device and answers, as the SDK does, with
 * a "set-account" command result broadcast to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    private MiPushClient() {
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
