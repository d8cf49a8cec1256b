/*
 * Creates a meeting at once: its members, audio (contactType 1) or video (2), and whether it is a
 * call to one user (callType 1, toId: that user) or a meeting (callType 0).
 */
package com.drarezo.meeting.rest.request

import com.drarezo.meeting.model.MeetingMember

class MeetingChatCreateRequest {
    var members: MutableList<MeetingMember> = mutableListOf()
    var contactType: Int = 0
    var callType: Int = 0
    var toId: String? = null
}
