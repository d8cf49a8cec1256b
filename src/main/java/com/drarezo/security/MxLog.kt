/*
 * The short names write to Android's Log under the MxLog tag, while the long names are native
 * functions; initializing the object loads the native libraries.
 */
package com.drarezo.security

import android.util.Log

/**
 *
 * 名称  :  加解密封装log输出
 *
 */
object MxLog : BaseNative() {
    const val TAG = "MxLog"

    /**
     * Native; it needs the libraries that BaseNative loads.
     */
    @JvmStatic
    external fun debug(msg: String?)

    @JvmStatic
    external fun warn(msg: String?)

    @JvmStatic
    external fun verbose(msg: String?)

    @JvmStatic
    external fun error(msg: String?)

    @JvmStatic
    external fun info(msg: String?)

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun v(msg: String?) {
        Log.v(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String?) {
        Log.w(TAG, msg)
    }
}
