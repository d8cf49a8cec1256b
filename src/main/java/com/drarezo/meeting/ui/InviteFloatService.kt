/*
 * A foreground service that shows a floating meeting-invitation window for a NoticeInfo carried in
 * its start intent. show() starts the service. onCreate promotes it to the foreground and creates
 * the FloatingWindowHelper. onStartCommand reads the NoticeInfo, and initView checks it before
 * showFloatView inflates the window, binds the avatar, texts and toggles, and wires the answer and
 * refuse buttons. NoticeManager is the shared state: its meeting id, ringing and float flag are
 * set when the window appears, and it is released on answer, refuse, invalid input and destroy.
 */
package com.drarezo.meeting.ui

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.drarezo.meeting.model.NoticeInfo
import com.drarezo.meeting.rest.MeetingApi
import com.drarezo.meeting.utils.NoticeManager
import com.drarezo.muc.api.MucSdk
import com.drarezo.notification.V5NotificationHelper
import com.branoro.connect.R
import com.branoro.glide.GlideUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InviteFloatService : Service() {

	private lateinit var floatingWindowHelper: FloatingWindowHelper
	private var noticeInfo: NoticeInfo? = null

	companion object {
		/**
		 * Key under which show() stores the parcelable NoticeInfo and onStartCommand reads it
		 * back.
		 */
		const val EXTRA_NOTICE_INFO = "extra_notice_info"
		fun show(context: Context, noticeInfo: NoticeInfo) {
			// Any exception from starting the service is swallowed, so a failed show leaves no
			// window and no error.
			runCatching {
				val intent = Intent(context, InviteFloatService::class.java)
				intent.putExtra(EXTRA_NOTICE_INFO, noticeInfo)
				ContextCompat.startForegroundService(context, intent)
			}
		}

		fun stop(context: Context) {
			runCatching {
				context.stopService(Intent(context, InviteFloatService::class.java))
			}
		}

		/**
		 * Runs first in onCreate because a service started through startForegroundService must
		 * call startForeground promptly. The notification id comes from the class simple name's
		 * hash, so it stays the same across starts.
		 */
		private fun doOnCreate(service: Service) {
			val channelId = V5NotificationHelper.getChannelId(service.applicationContext)
			val notification: Notification = NotificationCompat.Builder(service, channelId)
				.setSmallIcon(R.drawable.mc_ic_notification)
				.setContentTitle(V5NotificationHelper.getNotificationTitle(service.applicationContext))
				.build()
			service.startForeground(InviteFloatService::class.java.simpleName.hashCode(), notification)
		}
	}

	private fun initView() {
		// extraObj is read only after parse(). A missing or empty meeting id releases
		// NoticeManager and shows nothing, and runCatching drops any exception raised while
		// showing.
		runCatching {

			noticeInfo?.parse()
			if (noticeInfo?.extraObj?.meetingId.isNullOrEmpty()) {
				NoticeManager.release()
				return
			}

			showFloatView(noticeInfo)
		}

	}

	@SuppressLint("SetTextI18n")
	private fun showFloatView(infoEntity: NoticeInfo?) {
		val layoutInflater = LayoutInflater.from(this)
		val inviteWindowView: View = layoutInflater.inflate(R.layout.meeting_view_invite_window, null, false)
		// onStartCommand can reach here again on the same instance, so the helper is cleared
		// before the newly inflated view is added.
		floatingWindowHelper.removeAllView()
		floatingWindowHelper.addTopView(inviteWindowView)

		infoEntity?.let {
			it.extraObj?.uid?.let { uid ->
				GlideUtil.clearRequest(this, uid, MucSdk.appKey())
				GlideUtil.createContactHead(inviteWindowView.findViewById<ImageView>(R.id.im_head), uid, MucSdk.appKey(), true, null)
			}
		}

		// contactType 1 picks the audio tip. Any other value, including null, picks the video tip.
		val string = if (infoEntity?.contactType == 1) getString(R.string.meeting_chat_invite_audio_tip) else getString(R.string.meeting_chat_invite_video_tip)

		inviteWindowView.findViewById<TextView>(R.id.tv_invite_tips)?.apply {
			this.text = string
		}
		inviteWindowView.findViewById<TextView>(R.id.tv_meeting_name)?.apply {
			this.text = if (infoEntity == null || infoEntity.extraObj == null) null else infoEntity.extraObj?.name
		}


		val ivStart = inviteWindowView.findViewById<ImageView>(R.id.im_answer)
		val ivToggleMuteAudio = inviteWindowView.findViewById<ImageView>(R.id.im_mute_audio)
		val ivToggleMuteCamera = inviteWindowView.findViewById<ImageView>(R.id.im_mute_camera)

		//音视频邀请打开视频关闭
		val drawable = when (infoEntity?.contactType) {
			1 -> {
				ivToggleMuteAudio?.isSelected = true
				ivToggleMuteCamera?.isSelected = true
				ContextCompat.getDrawable(this, R.drawable.av_chat_audio_float_receive)
			}
			2 -> {
				ivToggleMuteAudio?.isSelected = false
				ivToggleMuteCamera?.isSelected = false
				ContextCompat.getDrawable(this, R.drawable.av_chat_video_float_receive)
			}
			else -> {
				ivToggleMuteAudio?.isSelected = true
				ivToggleMuteCamera?.isSelected = true
				ContextCompat.getDrawable(this, R.drawable.av_chat_audio_float_receive)
			}
		}

		ivStart?.setImageDrawable(drawable)
		ivToggleMuteCamera?.visibility = View.VISIBLE
		ivToggleMuteAudio?.visibility = View.VISIBLE

		// Each tap only flips the selected state, which is read when answer is clicked.
		ivToggleMuteCamera?.setOnClickListener { v -> v.isSelected = !v.isSelected }

		ivToggleMuteAudio?.setOnClickListener { v -> v.isSelected = !v.isSelected }

		ivStart?.setOnClickListener {
			// The window is removed before joining, and NoticeManager is released afterwards.
			floatingWindowHelper.removeAllView()

			McMeetingActivity.joinMeetingOnline(
				this,
				infoEntity?.extraObj?.meetingId,
				infoEntity?.extraObj?.password,
				ivToggleMuteAudio?.isSelected == true,
				ivToggleMuteCamera?.isSelected == true,
				false
			)

			// 取消通知栏
			NoticeManager.release()
		}

		inviteWindowView.findViewById<ImageView>(R.id.im_refuse)?.setOnClickListener {
			//拒绝加入会议
			val meetingId = infoEntity?.extraObj?.meetingId
			// The reject request runs on the io scheduler with all results ignored. The window and
			// NoticeManager are cleared at once, without waiting for it.
			MeetingApi.reject(meetingId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
				}, {
				}, {
				})

			//取消显示
			floatingWindowHelper.removeAllView()

			// 取消通知栏
			NoticeManager.release()
		}
		// Shared state is set only after all listeners are bound. ring() starts the alert for this
		// meeting id.
		NoticeManager.meetingId = infoEntity?.extraObj?.meetingId
		NoticeManager.ring()
		NoticeManager.isShowFloat = true
	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	/**
	 * The helper created here is reused by every showFloatView and destroyed in onDestroy.
	 */
	override fun onCreate() {
		doOnCreate(this)
		floatingWindowHelper = FloatingWindowHelper(this)
	}

	override fun onDestroy() {
		super.onDestroy()

		runCatching {
			// stopForeground is called only on API 26 and above, and any failure is swallowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				this.stopForeground(true)
			}
		}
		NoticeManager.release()
		floatingWindowHelper.destroy()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// Both paths return START_NOT_STICKY, so the system does not restart the service with a
		// null intent. A missing or empty extra releases NoticeManager without showing a window.
		noticeInfo = intent?.getParcelableExtra<NoticeInfo>(EXTRA_NOTICE_INFO)
		if (null == noticeInfo?.extra || noticeInfo?.extra?.isEmpty() == true) {
			NoticeManager.release()
			return START_NOT_STICKY
		}

		initView()

		return START_NOT_STICKY
	}
}
