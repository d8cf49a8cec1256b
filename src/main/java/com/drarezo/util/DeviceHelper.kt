/*
 * Returns a device identifier, which is normally the Android ID. If that ID is blank, reads
 * "null", starts with five zeros or equals one fixed value, the per-install UUID from Installation
 * is used instead.
 */
package com.drarezo.util

import android.content.Context

import java.util.Locale

object DeviceHelper {
    @JvmStatic
    fun deviceId(context: Context): String {
        var deviceID: String? = DeviceUtils.getAndroidID(context)
        try {
            deviceID.let {
                if (it.isNullOrEmpty() || it.isBlank() || it.toLowerCase(Locale.ROOT).trim().startsWith("00000") || it.toLowerCase(Locale.ROOT)
                        .trim() == "9774d56d682e549c" || it.toLowerCase(Locale.ROOT).trim() == "null"
                ) {
                    deviceID = Installation.id(context)
                }
            }
        } catch (e: Throwable) {
            // 出错时保留原有的androidId
        }
        // If an exception was caught above, the Android ID is kept as it was.
        return deviceID!!
    }
}
