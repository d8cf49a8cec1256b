/*
 * Logs a JavaScript result after the text mcwidgetidentifier; used once a widget launch has been
 * reported to the page.
 */
package com.drarezo.web

import android.webkit.ValueCallback

import com.drarezo.log.MLog

object LogValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MLog.i("mcwidgetidentifier" + value)
    }
}
