/*
 * Tracks one incoming meeting invitation at a time and shows it as a floating window through
 * InviteFloatService. Notices enter through handleMeetingCommonEvent or handleUserInMeeting and
 * are filtered in showAnswerView. They then reach show, which asks for overlay permission if
 * needed before invite starts the service. The shared flags block repeat windows and dialogs, and
 * release resets all state.
 */
package com.drarezo.meeting.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.drarezo.base.AppManager
import com.drarezo.im.api.listener.MeetingCommonListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import com.drarezo.meeting.model.NoticeInfo
import com.drarezo.meeting.ui.InviteFloatService
import com.drarezo.meeting.ui.McAudioVideoActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.commonui.widget.floatwindow.FloatActivity
import com.branoro.commonui.widget.floatwindow.PermissionListener
import com.branoro.fragment.McDialogFragment

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object NoticeManager {

    @JvmStatic
    var isShowFloat = false
    var isShowPermissionDialog = false
    var meetingId: String? = null

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * initializes NoticeManager.
     */
    var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> release()
                else -> {
                }
            }
        }
    }

    @JvmStatic
    fun handleMeetingCommonEvent(activity: FragmentActivity, event: MeetingCommonListener.MeetingCommonEvent) {
        try {
            // An event that was not received is a recall, and offline invitations are ignored. Any
            // failure is swallowed so the sticky event removal below still runs.
            if (!event.isReceived) {
                //撤回
                removeNoticeView(event.notice)
            } else if (!event.notice.isOffline) {
                //收到会议邀请，悬浮窗提示
                Gson().fromJson(event.notice.body, NoticeInfo::class.java)?.let {
                    it.parse()
                    showAnswerView(activity, it)
                }
            }
        } catch (error: Throwable) {
        }
        //移除事件 (the sticky event itself, so that a later subscriber is not shown it again)
        if (EventBus.getDefault().getStickyEvent(event.javaClass) === event) {
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    @JvmStatic
    fun handleUserInMeeting(noticeInfo: NoticeInfo?) {
        try {
            val activity = AppManager.getCurrentActivity()
            // Only a FragmentActivity can host the permission dialog, so any other foreground
            // activity drops the notice.
            if (noticeInfo != null && activity != null && activity is FragmentActivity) {
                showAnswerView(activity, noticeInfo)
            }
        } catch (error: Throwable) {
        }
    }

    private fun invite(notice: NoticeInfo) {
        if (!isShowFloat) {
            // Skips invitations from the current user. A null extraObj compares as a null uid.
            if (notice.extraObj?.uid != MucSdk.uid()) {
                // Stops any earlier ring and float service before the new window starts.
                release()
                InviteFloatService.show(ConnectApplication.getInstance(), notice)
            }
        }
    }

    private fun removeNoticeView(notice: IMMessage) {
        val json = JSONObject(notice.body)
        val meetingID = json.optString("businessId")
        json.optString("notifyType")
        // Only a recall for the meeting held in meetingId tears the window down, and an empty
        // businessId never matches. A body that is not a JSON object throws, and the caller
        // catches it.
        if (!meetingID.isNullOrEmpty() && meetingID == this.meetingId) {
            release()
        }
    }

    @JvmStatic
    fun requestFloatPermissionDialog(activity: FragmentActivity, callback: FloatPermissionDialogCallback?) {
        // Keeps a second dialog from stacking. Either button, or release, clears the flag.
        if (!isShowPermissionDialog) {
            isShowPermissionDialog = true
            val dialog = AlertDialog.Builder(activity)
                    .setMessage(com.branoro.connect.R.string.av_chat_float_permission_tips).setCancelable(false)
                    .setOnCancelListener { }
                    .setNegativeButton(com.drarezo.meeting.R.string.cancel) { dialog, which -> isShowPermissionDialog = false }
                    .setPositiveButton(com.branoro.wrap.R.string.ok) { dialog, which ->
                        isShowPermissionDialog = false
                        // Granting the permission runs the callback. A refusal only shows a toast,
                        // so the invitation is dropped.
                        FloatActivity.request(activity, object : PermissionListener {
                            override fun onSuccess() {
                                callback?.onSuccess()
                            }

                            override fun onFail() {
                                ToastUtils.showShort(activity, com.branoro.connect.R.string.meeting_get_overlays_permission_failed)
                            }
                        })
                    }.create()
            McDialogFragment.newInstance(dialog).apply {
                isCancelable = false
            }.show(activity.supportFragmentManager)
        }
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    @UiThread
    fun show(activity: FragmentActivity, notice: NoticeInfo) {
        if (PermissionUtil.canDrawOverlays(activity)) {
            invite(notice)
        } else {
            requestFloatPermissionDialog(activity, object : FloatPermissionDialogCallback {
                override fun onSuccess() {
                    invite(notice)
                }
            })
        }
    }

    private fun showAnswerView(activity: FragmentActivity, noticeInfo: NoticeInfo) {
        try {
            if (isShowFloat) {
                return
            }
            // The checks run in this order: a window already showing, an empty extra, missing
            // overlay permission, then the sender.
            if (noticeInfo.extra.isNullOrEmpty()) {
                return
            }
            if (!PermissionUtil.canDrawOverlays(activity)) {
                // Without overlay permission, a notice with contactType 1 opens the meeting screen
                // directly, and any other notice is dropped.
                if (noticeInfo.contactType == 1 && noticeInfo.extraObj != null) {
                    McAudioVideoActivity.joinMeetingChat(activity, noticeInfo.extraObj?.uid, noticeInfo.extraObj?.meetingId, noticeInfo.extraObj?.contactType)
                }
                return
            }
            // For example, a notice with notifyType 1 and the user's own uid passes this check,
            // but invite still skips it because of its own uid check.
            if (noticeInfo.notifyType != 1) {
                if (noticeInfo.extraObj != null) {
                    if (MucSdk.uid() == noticeInfo.extraObj?.uid) {
                        return
                    }
                }
            }
            show(activity, noticeInfo)
        } catch (error: Exception) {
            MLog.e(error)
        }
    }

    private fun showRing() {
        CommonSoundPlayer.instance(ConnectApplication.getInstance()).play(CommonSoundPlayer.RingerTypeEnum.RING, true)
    }

    private fun stopService() {
        InviteFloatService.stop(ConnectApplication.getInstance())
    }

    fun release() {
        meetingId = null
        isShowFloat = false
        isShowPermissionDialog = false
        stopRing()
        stopService()
        // Cancels the pending timeout from ring so that it cannot end a later invitation.
        handler.removeMessages(1)
    }

    fun ring() {
        showRing()
        // After 30000 ms, message 1 calls release, which stops the ring and the window. If ring is
        // called twice, two messages are queued, and the first release removes the other.
        handler.sendEmptyMessageDelayed(1, 30000)
    }

    fun stopRing() {
        CommonSoundPlayer.instance(ConnectApplication.getInstance()).stop()
    }

    interface FloatPermissionDialogCallback {
        fun onSuccess()
    }
}
