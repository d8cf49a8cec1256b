/*
 * The permissions the meeting screens need.
 */
package com.drarezo.meeting.utils

import android.content.Context
import android.provider.Settings

object PermissionUtil {
    /** Whether the app may show windows over other apps (the invitation and return-to-meeting windows). */
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)
}
