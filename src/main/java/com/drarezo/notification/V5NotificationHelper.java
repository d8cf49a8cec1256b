package com.drarezo.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.branoro.connect.R;

/**
 * The app's plain notifications (e.g. "you were logged out" while the app is in the background):
 * one channel, the app's name as title by default, a tap opens the app.
 */
public class V5NotificationHelper {
    private static final String CHANNEL_ID = "connect_default";
    @SuppressLint("StaticFieldLeak")
    private static V5NotificationHelper instance;
    private final Context context;
    private int nextId = 1;

    public static synchronized V5NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new V5NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private V5NotificationHelper(Context context) {
        this.context = context;
    }

    /** The app's notification channel, made on first use. */
    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.p_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    /** The app's name, the title of its notifications. */
    public static String getNotificationTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Shows a notification; a tap opens the app. */
    public synchronized void notify(String title, String msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context))
                .setSmallIcon(R.drawable.mc_ic_notification)
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(nextId++, builder.build());
    }
}
