/*
 * The meeting a service-number To-Do message is about (its extras, as JSON): the app's meeting
 * record id, the video meeting number, and whether it is an immediate meeting.
 */
package com.drarezo.meeting.model

class SnMeetingInfo {
    var mxMeetingInfoId: String? = null
    var videoMeetingId: String? = null
    var isImmediate: Boolean = false
}
