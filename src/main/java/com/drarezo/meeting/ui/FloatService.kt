/*
 * The "back to the meeting" window: while the user is in a meeting and on another screen of the
 * app, a small window over the screen (overlay permission) takes him back to the meeting screen
 * when tapped. MeetingTool starts the service and hands it every resumed screen (check).
 */
package com.drarezo.meeting.ui

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.ImageView
import com.branoro.connect.R
import com.drarezo.meeting.MeetingSdk
import com.drarezo.meeting.utils.PermissionUtil
import meeting.confcloud.cn.bizaudiosdk.BizVideoService

class FloatService : Service() {

    private lateinit var floatingWindowHelper: FloatingWindowHelper

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        floatingWindowHelper = FloatingWindowHelper(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        floatingWindowHelper.removeAllView()
        if (intent?.getBooleanExtra(EXTRA_SHOW, false) == true && PermissionUtil.canDrawOverlays(this)) {
            floatingWindowHelper.addTopView(ImageView(this).apply {
                setImageResource(R.drawable.mc_ic_notification)
                setOnClickListener {
                    floatingWindowHelper.removeAllView()
                    returnToMeeting(this@FloatService)
                }
            })
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        floatingWindowHelper.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_SHOW = "extra_show_float"

        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, FloatService::class.java))
        }

        /** A screen came to the front: the window shows while a meeting runs behind another screen. */
        @JvmStatic
        fun check(activity: Activity, className: String) {
            val meetingScreen = BizVideoService.getInstance(activity).videoContext
            val show = MeetingSdk.context() != null && MeetingSdk.currentMeetingStatus() != MeetingSdk.MeetingStatus.IDLE
                    && className != meetingScreen?.javaClass?.name
            activity.startService(Intent(activity, FloatService::class.java).putExtra(EXTRA_SHOW, show))
        }

        @JvmStatic
        fun hideFloat(context: Context) {
            context.startService(Intent(context, FloatService::class.java).putExtra(EXTRA_SHOW, false))
        }

        private fun returnToMeeting(context: Context) {
            val meetingScreen = BizVideoService.getInstance(context).videoContext ?: return
            context.startActivity(Intent(context, meetingScreen.javaClass)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
