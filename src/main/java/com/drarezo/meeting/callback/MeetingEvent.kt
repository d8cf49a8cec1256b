/*
 * Reports the outcome of a meeting operation as a broadcast. Both error and success go through
 * post, which wraps the code, message and meeting id in a parcelable MeetingEvent under a fixed
 * action and extra key.
 */
package com.drarezo.meeting.callback

import android.content.Intent
import android.os.Parcelable

import com.drarezo.meeting.MeetingContext
import com.drarezo.meeting.MeetingSdk

import kotlinx.android.parcel.Parcelize

@Parcelize
class MeetingEvent(var code: Int, var msg: String?, var meetingId: String?) : Parcelable {

    companion object {
        const val ACTION_MEETING_RESULT = "action_meeting_event"
        const val EXTRA_MEETING_RESULT = "extra_meeting_event"

        fun error(code: Int, msg: String?) {
            post(code, msg, null)
        }

        fun success(meetingId: String?) {
            post(0, "", meetingId)
        }

        fun post(code: Int, msg: String?, meetingId: String?) {
            val intent = Intent(ACTION_MEETING_RESULT).apply {
                putExtra(EXTRA_MEETING_RESULT, MeetingEvent(code, msg, meetingId))
            }

            // If either context lookup returns null, the broadcast is skipped without any error.
            MeetingSdk.context()?.context()?.sendBroadcast(intent)
        }
    }

}
