/*
 * Reflection helpers for framework-internal Activity state. One resets the screen orientation
 * stored in the Activity's ActivityInfo to unspecified. The other runs the hidden static
 * ActivityInfo check on the theme's Window attributes to tell whether the theme is translucent or
 * floating. Both catch every exception and report failure as false.
 */
package com.drarezo.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build

import com.drarezo.log.MLog

@TargetApi(Build.VERSION_CODES.O)
class API26Compat {
    companion object {

        /**
         * 通过反射将Activity中保存的screenOrientation重置为未指定
         */
        @JvmStatic
        fun fixOrientation(activity: Activity): Boolean {
            // Any reflection failure, such as a missing private field, prints the stack trace and
            // yields false; nothing is rethrown.
            return try {
                val activityClz: Class<Activity> = Activity::class.java
                val activityInfo = activityClz.getDeclaredField("mActivityInfo")
                activityInfo.isAccessible = true
                val storedActivityInfo: ActivityInfo = activityInfo.get(activity) as ActivityInfo
                storedActivityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                activityInfo.isAccessible = false
                true
            } catch (t: Exception) {
                t.printStackTrace()
                false
            }
        }

        /**
         * 判断Activity主题是否透明或浮动
         */
        @JvmStatic
        fun isTranslucentOrFloating(activity: Activity): Boolean {
            var result = false
            var array: TypedArray? = null
            try {
                // The Window attribute array is a static field of the internal styleable class, so
                // it is read with a null receiver.
                val styleableClz = Class.forName("com.android.internal.R\$styleable")
                val windowField = styleableClz.getField("Window")
                val windowStyleable = windowField.get(null)
                array = activity.obtainStyledAttributes(windowStyleable as IntArray)
                val isTranslucentOrFloatingMethod = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
                isTranslucentOrFloatingMethod.isAccessible = true
                // The check is a static method, so the receiver is null as well.
                result = isTranslucentOrFloatingMethod.invoke(null, array) as Boolean
                isTranslucentOrFloatingMethod.isAccessible = false
            } catch (e: Exception) {
                MLog.e(e)
            } finally {
                array?.recycle()
            }
            return result
        }
    }
}
