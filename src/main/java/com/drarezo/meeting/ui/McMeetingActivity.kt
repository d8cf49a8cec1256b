/*
 * The app's door into a video meeting. Its starters (a web page, an invitation, a call, a To-Do
 * message) name the meeting, or ask for a new one; the screen asks the meeting backend for the
 * user's link into it (creating the meeting first when asked), hands the link to MeetingSdk.join
 * and closes. How the meeting goes is posted as a MeetingEvent (McMeetingPlugin answers the web
 * page with it); when the host ends the meeting, the backend is told.
 */
package com.drarezo.meeting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.drarezo.http.error.McHttpException
import com.drarezo.log.MLog
import com.drarezo.meeting.MeetingCallback
import com.drarezo.meeting.MeetingParams
import com.drarezo.meeting.MeetingSdk
import com.drarezo.meeting.callback.MeetingEvent
import com.drarezo.meeting.model.MeetingDetail
import com.drarezo.meeting.model.MeetingMember
import com.drarezo.meeting.model.MeetingResult
import com.drarezo.meeting.rest.MeetingApi
import com.drarezo.meeting.rest.request.MeetingChatCreateRequest
import com.drarezo.meeting.rest.request.MeetingRequest
import com.drarezo.meeting.rest.request.MeetingSyncStatusRequest
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class McMeetingActivity : FragmentActivity() {

    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val noAudio = intent.getBooleanExtra(NO_AUDIO_KEY, true)
        val noVideo = intent.getBooleanExtra(NO_VIDEO_KEY, true)
        val meeting: Observable<MeetingDetail> = if (intent.getBooleanExtra(CREATE_KEY, false)) {
            MeetingApi.client.createForChat(MeetingChatCreateRequest().apply {
                members = mutableListOf(MeetingMember(MucSdk.uid(), MucSdk.appKey(), MucSdk.curUserInfo()?.name))
                contactType = if (noVideo) 1 else 2
                callType = 0
            }).map { answer(it) }
        } else {
            Observable.just(MeetingDetail().apply {
                meetingId = intent.getStringExtra(MEETING_ID_KEY)
                id = intent.getStringExtra(MX_MEETING_ID_KEY)
            })
        }
        request = meeting.flatMap { detail ->
            MeetingApi.client.join(MeetingRequest().apply {
                meetingId = detail.meetingId
                password = intent.getStringExtra(PASSWORD_KEY)
            }).map { MeetingParams(detail.meetingId, answer(it), noVideo, noAudio, detail.id) }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ params ->
                    MeetingSdk.join(applicationContext, params, ResultCallback)
                    finish()
                }, { error ->
                    MLog.e(error)
                    val code = (error as? McHttpException)?.errorCode ?: -1
                    ToastUtils.showShort(applicationContext, error.message ?: "")
                    MeetingEvent.error(code, error.message)
                    finish()
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.dispose()
    }

    /** Posts how the meeting goes; tells the backend when the host has ended it. */
    private object ResultCallback : MeetingCallback() {
        override fun inMeeting(meetingId: String?) {
            MeetingEvent.success(meetingId)
        }

        override fun onFailed(resultCode: Int, resultMsg: String) {
            MeetingEvent.error(resultCode, resultMsg)
        }

        override fun endMeeting(meetingId: String?) {
            MeetingApi.client.syncStatus(MeetingSyncStatusRequest(meetingId)).subscribeOn(Schedulers.io())
                    .subscribe({ }, { MLog.e(it) })
        }
    }

    companion object {
        private const val MEETING_ID_KEY = "meeting_id"
        private const val PASSWORD_KEY = "meeting_password"
        private const val MX_MEETING_ID_KEY = "mx_meeting_id"
        private const val NO_AUDIO_KEY = "no_audio"
        private const val NO_VIDEO_KEY = "no_video"
        private const val CREATE_KEY = "create"

        /** The data of a backend answer, or its error. */
        private fun <T> answer(result: MeetingResult<T>): T {
            if (!result.success() || result.data == null) {
                throw McHttpException(result.code, result.msg)
            }
            return result.data
        }

        private fun start(context: Context?, meetingId: String?, password: String?, noAudio: Boolean, noVideo: Boolean, mxMeetingId: String?, create: Boolean) {
            context ?: return
            val intent = Intent(context, McMeetingActivity::class.java)
                    .putExtra(MEETING_ID_KEY, meetingId)
                    .putExtra(PASSWORD_KEY, password)
                    .putExtra(MX_MEETING_ID_KEY, mxMeetingId)
                    .putExtra(NO_AUDIO_KEY, noAudio)
                    .putExtra(NO_VIDEO_KEY, noVideo)
                    .putExtra(CREATE_KEY, create)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Joins a meeting by number (and password) from an invitation, a call or a meeting link;
         * fromPage: the link came from a web page.
         */
        @JvmStatic
        fun joinMeetingOnline(context: Context?, meetingId: String?, password: String?, noAudio: Boolean, noVideo: Boolean, fromPage: Boolean) {
            start(context, meetingId, password, noAudio, noVideo, null, false)
        }

        /** Joins the meeting of a service-number To-Do message (mxInfoId: the app's meeting record). */
        @JvmStatic
        fun joinMeetingSn(activity: Activity?, videoMeetingId: String?, password: String, noAudio: Boolean, noVideo: Boolean, mxInfoId: String) {
            start(activity, videoMeetingId, password, noAudio, noVideo, mxInfoId, false)
        }

        /** A web page asks for a new meeting, entered at once as its host. */
        @JvmStatic
        fun createMeetingH5(activity: Activity, noAudio: Boolean, noVideo: Boolean) {
            start(activity, null, null, noAudio, noVideo, null, true)
        }

        /** A web page joins a meeting (fromPage false: from the page's own join form). */
        @JvmStatic
        fun joinMeetingH5(activity: Activity, meetingId: String?, password: String?, noAudio: Boolean, noVideo: Boolean, fromPage: Boolean) {
            start(activity, meetingId, password, noAudio, noVideo, null, false)
        }
    }
}
