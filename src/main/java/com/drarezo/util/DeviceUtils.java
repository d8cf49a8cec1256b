package com.drarezo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Device facts.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The device's Android ID, or null when it cannot be read. */
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
