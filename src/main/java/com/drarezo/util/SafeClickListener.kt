/*
 * Wraps a click callback so that clicks closer together than defaultInterval milliseconds are
 * dropped.
 */
package com.drarezo.util

import android.os.SystemClock
import android.view.View

class SafeClickListener(
        private var defaultInterval: Int = 500,
        private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // With accepted clicks at 1000, a click at 1300 is dropped and one at 1600 passes. Only
        // accepted clicks reset the timer.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
