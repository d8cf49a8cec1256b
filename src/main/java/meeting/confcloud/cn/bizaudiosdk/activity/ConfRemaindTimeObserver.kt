/*
 * Observes the meeting's remaining-time result and schedules the activity's snack bar to switch on
 * once that time has passed. It also stores the excess time and the countdown on the activity. On
 * error it shows a system alert built from string resources and the error message.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

import android.util.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import meeting.confcloud.cn.bizaudiosdk.R
import meeting.confcloud.cn.bizaudiosdk.utils.BizConfDialogUtil
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity

internal class ConfRemaindTimeObserver(
    private val activity: CustomMeetingActivity
) : Observer<ConfRemainedTimeEntity> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(confRemainedTimeEntity: ConfRemainedTimeEntity) {
        Log.d(activity.mTag, confRemainedTimeEntity.toString())
        // Only a status of 100 changes the activity; any other status just logs.
        if (100 == confRemainedTimeEntity.status) {
            // remaind_time must be non-null and is read as seconds; the !! throws otherwise.
            val remindTime: Long = confRemainedTimeEntity.remaind_time!!.toLong()
            // Both values must be positive to schedule the reminder; zero or below leaves the
            // activity untouched.
            if (remindTime > 0 && confRemainedTimeEntity.excess_time!!.toInt() > 0) {
                activity.execessTiem = confRemainedTimeEntity.excess_time!!.toInt()
                // Posted on the activity's handler, so run happens after remindTime * 1000 ms,
                // e.g. 300 seconds becomes 300000 ms.
                activity.handler.postDelayed(object: Runnable {
                    override fun run() {
                        activity.switchSnackBar(true)
                    }
                }, remindTime * 1000)
                // countdown keeps the raw seconds, not the millisecond delay.
                activity.countdown = remindTime
                Log.e(activity.mTag, "countdown:" + activity.countdown)
            }
        }
        Log.e(
            activity.mTag,
            "\u8bbe\u7f6e\u4f1a\u8bae\u7ed3\u675f\u63d0\u9192\u5931\u8d25 onNext="
        )
    }

    /**
     * The alert text joins the network-failure string with the error's localized message.
     */
    override fun onError(e: Throwable) {
        BizConfDialogUtil.showSystemAlertDialog(
            activity,
            activity.resources.getString(
              R.string.getconfremaindtime_failed
            ),
            activity.resources.getString(R.string.network_request_failed) + e.localizedMessage
        )
        Log.e(activity.mTag, "\u8bbe\u7f6e\u4f1a\u8bae\u7ed3\u675f\u63d0\u9192\u5931\u8d25 onError=")
    }

    override fun onComplete() {}
}
