/*
 * Bridges web-page calls to native meeting screens through Cordova. execute stores the caller's
 * CallbackContext for createMeeting or joinMeeting and opens McMeetingActivity. A receiver
 * registered in initialize answers each stored context once when the next action_meeting_event
 * broadcast arrives, then clears both. The receiver is unregistered in onDestroy.
 */
package com.drarezo.aop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.gson.Gson
import com.drarezo.meeting.MeetingTool
import com.drarezo.meeting.callback.MeetingEvent
import com.drarezo.meeting.ui.McMeetingActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONObject

class McMeetingPlugin : CordovaPlugin() {

    /**
     * Held until the next meeting event; a second create call before that replaces the stored
     * context.
     */
    private var createContext: CallbackContext? = null
    private var joinContext: CallbackContext? = null
    private var meetingReceiver: BroadcastReceiver? = null
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        when (action) {
            "createMeeting" -> {
                // When the check fails the page gets an error reply and Cordova is told the action
                // was handled.
                if (!MeetingTool.canCreateMeeting()) {
                    callbackContext.error("Meeting cannot be created")
                    return true
                }
                createContext = callbackContext
                var noVideo = true
                var noAudio = true
                // Options come from the first argument object; if it is missing, both flags stay
                // true.
                val args = args.optJSONObject(0)
                if (args != null) {
                    noVideo = args.optBoolean("noVideo", true)
                    noAudio = args.optBoolean("noAudio", true)
                }
                McMeetingActivity.createMeetingH5(cordova.activity, noAudio, noVideo)
            }
            "joinMeeting" -> {
                if (!MeetingTool.canCreateMeeting()) {
                    callbackContext.error("Meeting cannot be joined")
                    return true
                }
                joinContext = callbackContext
                var noVideo = true
                var noAudio = true
                var from = true
                var meetingId: String? = null
                var password: String? = null
                val args = args.optJSONObject(0)
                if (args != null) {
                    noVideo = args.optBoolean("noVideo", true)
                    noAudio = args.optBoolean("noAudio", true)
                    // optString with a default gives empty strings for absent keys; meetingId and
                    // password stay null only when no argument object is passed.
                    meetingId = args.optString("meetingId", "")
                    password = args.optString("password", "")
                    // from is false only when the page passes "joinPage"; an absent key or any
                    // other value gives true.
                    from = (args.optString("from", "") != "joinPage")
                }
                McMeetingActivity.joinMeetingH5(cordova.activity, meetingId, password, noAudio, noVideo, from)
            }
            else -> return false
        }
        return true
    }

    override fun initialize(cordova: CordovaInterface?, webView: CordovaWebView?) {
        super.initialize(cordova, webView)
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_meeting_event")
        meetingReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_meeting_event" -> {
                        // The same event goes to both pending contexts, so one broadcast answers a
                        // pending create and a pending join together.
                        val meetingEvent = intent.getParcelableExtra<MeetingEvent>("extra_meeting_event")
                        createContext?.apply {
                            // The Gson text is parsed back into a JSONObject so the callback
                            // carries a JSON object, not a string.
                            this.error(JSONObject(Gson().toJson(meetingEvent).toString()))
                        }
                        // Cleared so a later event cannot answer the same call again.
                        createContext = null
                        joinContext?.apply {
                            this.error(JSONObject(Gson().toJson(meetingEvent).toString()))
                        }
                        joinContext = null
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cordova?.activity?.registerReceiver(meetingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            cordova?.activity?.registerReceiver(meetingReceiver, intentFilter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cordova?.activity?.unregisterReceiver(meetingReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

    }

}
