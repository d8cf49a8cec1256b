/*
 * Turns each kind of push event into a broadcast that only the app's own package receives, under
 * the action "<package>.push.<kind>". The notification, message and click dispatchers build their
 * intent through one helper, which fills title, content, description and a copied extras map;
 * notification and click add the notify id. Command results build their own intent with command
 * fields instead. Each dispatcher logs one line before it broadcasts, and a click also starts the
 * app's launch activity.
 */
package com.drarezo.push.core;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import d.v.logging.LogPrinterDelegate;

/**
 * Hands what a vendor's push receiver gets to the app, as one broadcast within the app's own
 * package: action "<package>.push.NOTIFICATION" / ".MESSAGE" / ".NOTIFICATION_CLICK" /
 * ".COMMAND_RESULT" with the message's fields as extras. A clicked notification also brings the
 * app to the front.
 */
public final class UnifiedPushDispatcher {
    private static final String TAG = "UnifiedPushDispatcher";

    private UnifiedPushDispatcher() {
    }

    /**
     * setPackage keeps the broadcast inside this app. The extras map is copied into a HashMap
     * because Intent takes a Serializable here and a plain Map is not one. A null map leaves the
     * "extras" key absent rather than empty.
     */
    private static Intent intent(Context context, String kind, String title, String content, String description, Map<String, String> extras) {
        Intent intent = new Intent(context.getPackageName() + ".push." + kind).setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("description", description);
        if (extras != null) {
            intent.putExtra("extras", new HashMap<>(extras));
        }
        return intent;
    }

    public static void dispatchNotification(Context context, int notifyId, String title, String content, String description, Map<String, String> extras) {
        LogPrinterDelegate.INSTANCE.i(TAG, "notification " + notifyId + ": " + title);
        context.sendBroadcast(intent(context, "NOTIFICATION", title, content, description, extras).putExtra("notifyId", notifyId));
    }

    public static void dispatchMessage(Context context, String content, String description, Map<String, String> extras) {
        LogPrinterDelegate.INSTANCE.i(TAG, "message: " + content);
        // A plain message has no title, so the "title" extra is put as null.
        context.sendBroadcast(intent(context, "MESSAGE", null, content, description, extras));
    }

    public static void dispatchNotificationClick(Context context, int notifyId, String title, String content, String description, Map<String, String> extras) {
        LogPrinterDelegate.INSTANCE.i(TAG, "notification clicked " + notifyId);
        context.sendBroadcast(intent(context, "NOTIFICATION_CLICK", title, content, description, extras).putExtra("notifyId", notifyId));
        // getLaunchIntentForPackage gives null when the package has no launcher activity; then
        // only the broadcast goes out. NEW_TASK is added because the context may not be an
        // Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void dispatchCommandResult(Context context, int cmd, int resCode, String arg1, String arg2, String reason) {
        // The reason is appended only when non-null, so a result logs as "command 3 -> 0" or as
        // "command 3 -> 0 timeout".
        LogPrinterDelegate.INSTANCE.i(TAG, "command " + cmd + " -> " + resCode + (reason != null ? " " + reason : ""));
        Intent intent = new Intent(context.getPackageName() + ".push.COMMAND_RESULT").setPackage(context.getPackageName());
        intent.putExtra("cmd", cmd);
        intent.putExtra("resCode", resCode);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("reason", reason);
        context.sendBroadcast(intent);
    }
}
