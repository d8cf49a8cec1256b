/*
 * A member of a meeting: user id, app key and name, as the meeting backend takes and gives them.
 */
package com.drarezo.meeting.model

class MeetingMember(var uid: String?, var appKey: String?, var name: String?)
