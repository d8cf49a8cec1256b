/*
 * Tells the meeting backend that the user's meeting (its number) has ended on his side.
 */
package com.drarezo.meeting.rest.request

class MeetingSyncStatusRequest(var meetingId: String?)
