/*
 * Shows views over other apps (WindowManager overlays; needs the overlay permission): each view
 * added goes on top, at the top of the screen.
 */
package com.drarezo.meeting.ui

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager

class FloatingWindowHelper(context: Context) {

    private var windowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val views = mutableListOf<View>()

    fun addTopView(view: View) {
        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP
        windowManager?.addView(view, params)
        views.add(view)
    }

    /** Takes every view off the screen. */
    fun removeAllView() {
        views.forEach { view ->
            if (view.isAttachedToWindow) {
                windowManager?.removeViewImmediate(view)
            }
        }
        views.clear()
    }

    fun destroy() {
        removeAllView()
        windowManager = null
    }
}
