/*
 * Forwards every LogPrinter call straight to the matching android.util.Log level, passing the same
 * tag, message and throwable, so output lands in the platform log. It holds no state and does no
 * filtering or formatting. Each level has a message-only form and a message-plus-throwable form.
 */
package d.v.logging

import android.util.Log

import com.drarezo.push.core.LogPrinter

class AndroidLogPrinter : LogPrinter {

    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun d(tag: String, msg: String, throwable: Throwable) {
        Log.d(tag, msg, throwable)
    }

    override fun e(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }

    override fun i(tag: String, msg: String, throwable: Throwable) {
        Log.i(tag, msg, throwable)
    }

    override fun v(tag: String, msg: String, throwable: Throwable) {
        Log.v(tag, msg, throwable)
    }

    override fun w(tag: String, msg: String, throwable: Throwable) {
        Log.w(tag, msg, throwable)
    }

    /**
     * The one overload without a message, so only the tag and the throwable reach Log.w.
     */
    override fun w(tag: String, throwable: Throwable) {
        Log.w(tag, throwable)
    }
}
