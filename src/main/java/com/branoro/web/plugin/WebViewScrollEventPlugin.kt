/*
 * Receives the "startScroll" action from the web page through Cordova, reads a left and top
 * position and a speed factor from the argument array, and posts them as a WebViewScrollEvent on
 * the default EventBus for whatever subscriber does the scrolling. The page gets no callback on
 * that path; any other action returns false to Cordova.
 */
package com.branoro.web.plugin

import com.drarezo.app.event.WebViewScrollEvent
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException

class WebViewScrollEventPlugin : CordovaPlugin() {
    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        when (action) {
            "startScroll" -> {
                // Fewer than three arguments still counts as handled: the page gets a success
                // callback carrying the message, not an error.
                if (args.length() < 3) {
                    callbackContext.success("参数不对")
                    return true
                }
                // Only Int, Float or Double values are read, so 2 becomes 2.0f and 1.5 becomes
                // 1.5f; any other type, such as the string "2", leaves the factor at 0f.
                var speedFactor = 0f
                if (args[2] is Int) {
                    speedFactor = (args[2] as Int).toFloat()
                }
                if (args[2] is Float) {
                    speedFactor = args[2] as Float
                }
                if (args[2] is Double) {
                    speedFactor = (args[2] as Double).toFloat()
                }

                // The first two arguments must be JSON integers, since these casts do no numeric
                // conversion.
                val left = args[0] as Int
                val top = args[1] as Int
                EventBus.getDefault().post(WebViewScrollEvent("startScroll", left, top, speedFactor))
            }
            else -> return false
        }

        return true
    }
}
