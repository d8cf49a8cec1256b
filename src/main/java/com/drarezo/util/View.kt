/*
 * Sets a click listener that ignores repeat clicks within 500 milliseconds.
 */
package com.drarezo.util

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
