/*
 * When run, refreshes the activity's live and muDu indicators, offers the start-livestream dialog
 * to the host, and wires the dialog's two buttons.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

import android.view.View

class VisibleLiveStreamRunnable(
    private val activity: CustomMeetingActivity
) : Runnable {
    override fun run() {
        activity.liveingBtnIsVisible()
        activity.muDuVisible()
        // The dialog is shown only while the activity is not finishing, the live stream layout is
        // not visible and the user is host.
        if (!activity.isFinishing) {
            if (activity.linearLayoutLiveStream.visibility != View.VISIBLE) {
                if (activity.inMeetingService.isMeetingHost) {
                    activity.dialogStartLivestream.show()
                }
            }
        }
        // Both listeners are set on every run, replacing earlier ones, even when the dialog was
        // not shown.
        activity.startLiveNotNow.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.dialogStartLivestream.dismiss()
                // Choosing not now leaves a visible start button so the stream can be started
                // later.
                activity.isShowButtonStartLiveStream(View.VISIBLE)
            }
        })
        activity.startLiveStream.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.dialogStartLivestream.dismiss()
                activity.liveStreamStart()
            }
        })
    }
}
