/*
 * The meeting backend's REST calls (base: BuildConfigHelper.meetingApi(), signed in through the
 * MUC headers). Answers are MeetingResult (code 0 = done).
 */
package com.drarezo.meeting.rest

import com.drarezo.meeting.model.MeetingDetail
import com.drarezo.meeting.model.MeetingResult
import com.drarezo.meeting.model.NoticeBean
import com.drarezo.meeting.rest.request.MeetingChatCreateRequest
import com.drarezo.meeting.rest.request.MeetingRequest
import com.drarezo.meeting.rest.request.MeetingSyncStatusRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MeetingClient {
    /** The meetings in progress that the user belongs to. */
    @GET("v5/app/started")
    fun userStartedMeeting(): Observable<MeetingResult<List<MeetingDetail>?>>

    /** The user's side of the meeting has ended; answers the meeting as it is now. */
    @POST("v5/app/syncStatus")
    fun syncStatus(@Body request: MeetingSyncStatusRequest): Observable<MeetingResult<MeetingDetail>>

    /** Creates a meeting at once (a call, or a meeting of its members). */
    @POST("v5/app/createForChat")
    fun createForChat(@Body request: MeetingChatCreateRequest): Observable<MeetingResult<MeetingDetail>>

    /** The user refuses the meeting he was invited or called to. */
    @POST("v5/app/reject")
    fun reject(@Body request: MeetingRequest): Observable<MeetingResult<String>>

    /** The user's link into the meeting: a /start link for its host, a /join link for the others. */
    @POST("v5/app/join")
    fun join(@Body request: MeetingRequest): Observable<MeetingResult<String>>

    /** The call the user is invited to and has not answered yet (data null when there is none). */
    @GET("v5/app/notice")
    fun notice(): Observable<MeetingResult<NoticeBean?>>
}
