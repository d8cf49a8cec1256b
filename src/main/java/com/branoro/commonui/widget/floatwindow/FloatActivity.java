/*
 * Turns the overlay permission into a callback. request answers at once below API 23 or when
 * drawing over apps is already allowed; otherwise it keeps the listener in a static field and
 * starts this activity, which opens the system setting, checks the permission again once that
 * returns, reports to the kept listener and finishes.
 */
package com.branoro.commonui.widget.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;

/**
 * Asks for the permission to draw over other apps (for floating windows): an invisible screen
 * that opens the system setting and reports the answer to the listener.
 */
public class FloatActivity extends Activity {
    private static final int REQUEST_OVERLAY = 1;
    /**
     * Static because the system creates the activity instance, so the listener cannot be handed to
     * it directly.
     */
    private static PermissionListener pending;

    public static void request(Context context, PermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            listener.onSuccess();
            return;
        }
        pending = listener;
        Intent intent = new Intent(context, FloatActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so the setting screen is not opened a second
        // time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the callback so the listener gets a single answer and is not held
        // afterwards.
        PermissionListener listener = pending;
        pending = null;
        if (listener != null) {
            if (Settings.canDrawOverlays(this)) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        finish();
    }
}
