/*
 * Holds a meeting record's mutable, nullable fields. Identity rests only on meetingId and
 * meetingUniqueId.
 */
package com.drarezo.meeting.model

class MeetingDetail {
    var startTime: Long? = null
    var endTime: Long? = null
    var status: String? = null
    var subject: String? = null
    var meetingId: String? = null
    var meetingUniqueId: String? = null
    var type: Int? = null
    /**
     * Defaults to false rather than null, unlike the other fields.
     */
    var usePwd: Boolean? = false
    var extra: String? = null
    var createEmpId: String? = null
    var accountId: String? = null
    var createUsername: String? = null
    var password: String? = null
    var settings: String? = null
    var notifyMinutes: Int? = null
    var presiders: List<MeetingMember>? = null
    var prevMeetingRecord: MeetingDetail? = null
    var id: String? = null
    var appKey: String? = null
    var place: String? = null
    var members: List<MeetingMember>? = null


    /**
     * Requires the exact MeetingDetail class, so subclass instances never compare equal. Two null
     * ids count as equal to each other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (MeetingDetail::class.java != other?.javaClass) return false
        other as MeetingDetail
        if (meetingId != other.meetingId) return false
        return meetingUniqueId == other.meetingUniqueId
    }

    override fun hashCode(): Int {
        // Null ids hash as 0, which matches equals, so equal details share a hash.
        var result = meetingId?.hashCode() ?: 0
        result = 31 * result + (meetingUniqueId?.hashCode() ?: 0)
        return result
    }
}
