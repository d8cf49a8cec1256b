/*
 * A piece of work MeetingTool.addCreatedOrJoinedRequest runs on the main thread, at most one per
 * 500 ms.
 */
package com.drarezo.meeting.callback

interface RequestCallback {
    fun onResult()
}
