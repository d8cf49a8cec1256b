/*
 * A request about one meeting (its number), with the password the user gave, if any.
 */
package com.drarezo.meeting.rest.request

class MeetingRequest {
    var meetingId: String? = null
    var password: String? = null
}
