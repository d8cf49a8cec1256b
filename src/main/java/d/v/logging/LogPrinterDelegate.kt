/*
 * Acts as one shared LogPrinter that passes every call, unchanged, to whichever printer is held in
 * delegate at the time of the call. It starts with AndroidLogPrinter, so logs go to the platform
 * log until something replaces it. Assigning a new delegate redirects all later calls without
 * changing any caller.
 */
package d.v.logging

import com.drarezo.push.core.LogPrinter

object LogPrinterDelegate : LogPrinter {
    /**
     * Public and mutable. Every method reads it afresh, so a new assignment applies from the next
     * call on.
     */
    var delegate: LogPrinter = AndroidLogPrinter()

    override fun d(tag: String, msg: String) {
        delegate.d(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        delegate.e(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        delegate.i(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        delegate.v(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        delegate.w(tag, msg)
    }

    override fun d(tag: String, msg: String, throwable: Throwable) {
        delegate.d(tag, msg, throwable)
    }

    override fun e(tag: String, msg: String, throwable: Throwable) {
        delegate.e(tag, msg, throwable)
    }

    override fun i(tag: String, msg: String, throwable: Throwable) {
        delegate.i(tag, msg, throwable)
    }

    override fun v(tag: String, msg: String, throwable: Throwable) {
        delegate.v(tag, msg, throwable)
    }

    override fun w(tag: String, msg: String, throwable: Throwable) {
        delegate.w(tag, msg, throwable)
    }

    override fun w(tag: String, throwable: Throwable) {
        delegate.w(tag, throwable)
    }

}
