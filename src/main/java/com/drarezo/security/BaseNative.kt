/*
 * Loads the native libraries once per subclass instance and gives subclasses one shared private
 * preferences file.
 */
package com.drarezo.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 *
 * 名称  :  加解密jni基类
 *
 */
open class BaseNative {
    /**
     * A load failure is only logged, so the external calls throw later instead.
     */
    init {
        try {
            System.loadLibrary("DrarezoCrypto")
            System.loadLibrary("DrarezoSsl")
            System.loadLibrary("DrarezoCore")
        } catch (e: Throwable) {
            Log.e("MxLog", e.message ?: "")
        }
    }

    internal fun getPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences("DrarezoSecurityManager", Context.MODE_PRIVATE)
    }
}
