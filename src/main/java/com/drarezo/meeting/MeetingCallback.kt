/*
 * Told by MeetingSdk how the SDK's start and a meeting go: initialised or not, in the meeting (its
 * number), failed, back to idle, or ended by the host. Each hook does nothing until overridden.
 */
package com.drarezo.meeting

import com.drarezo.meeting.internal.BizCallback

open class MeetingCallback : BizCallback<Any>(null, null) {

    open fun inMeeting(meetingId: String?) {}

    open fun onIdle() {}

    open fun endMeeting(meetingId: String?) {}

    open fun onInitFailed(msg: String) {}

    open fun onInitSuccess() {}
}
