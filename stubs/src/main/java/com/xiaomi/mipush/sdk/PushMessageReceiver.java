/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (the SDK is not served): a
 * BroadcastReceiver that the app subclasses and declares in its manifest. It turns the SDK's
 * broadcasts (action ACTION, sent by MiPushClient within the app's own package) into the
 * callbacks: a "message" extra (MiPushMessage) with "kind" arrived / passThrough / clicked, or a
 * "command" extra (MiPushCommandMessage) with "kind" register / command.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if ("arrived".equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else if ("passThrough".equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        } else if ("register".equals(kind)) {
            onReceiveRegisterResult(context, command);
        } else if ("command".equals(kind) && command != null) {
            onCommandResult(context, command);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
