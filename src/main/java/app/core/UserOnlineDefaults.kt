/*
 * Provides a fallback hasOnline that ignores its context and always reports false.
 */
package app.core

import com.drarezo.UserStatusHelper

/**
 * Describe: UserOnlineContext.hasOnline 的默认实现。
 */
object UserOnlineDefaults {

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun hasOnline(context: UserStatusHelper.UserOnlineContext): Boolean {
        return false
    }
}
