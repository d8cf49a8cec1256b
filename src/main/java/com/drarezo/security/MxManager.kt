/*
 * Exposes a native init taking a Context and debug flag, and an SDK check true only on API 23 or
 * higher.
 */
package com.drarezo.security

import android.content.Context
import android.os.Build
import kotlin.jvm.JvmStatic

object MxManager: BaseNative() {
    @JvmStatic  external  fun init(context: Context,debug:Boolean)
    @JvmStatic  fun aboveLollipop():Boolean{
        return Build.VERSION.SDK_INT>22
    }
}
