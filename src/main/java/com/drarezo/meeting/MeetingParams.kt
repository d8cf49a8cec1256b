/*
 * What MeetingSdk.join takes: the meeting (its number, or a /join or /start link from the meeting
 * backend, which wins), the camera and microphone choices, and the app's own meeting record id.
 */
package com.drarezo.meeting

data class MeetingParams(
    var meetingId: String? = null,
    var joinUrl: String? = null,
    var noVideo: Boolean = false,
    var noAudio: Boolean = false,
    var mxMeetingId: String? = null
)
