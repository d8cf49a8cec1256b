/*
 * Reports the outcome of a UMeng share. Success, failure and cancel each broadcast a boolean
 * shareResult on the package name plus ".share", then bring the sharing activity's task back to
 * the front. Failures also show a toast with the platform and the error message.
 */
package app.share.image

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareResultListener(activity: Activity) : UMShareListener {

    /**
     * Only the application context and the task id are kept, so the listener holds no reference to
     * the activity itself.
     */
    private val appContext = activity.applicationContext
    private val taskId = activity.taskId

    private fun bringTaskToFront() {
        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.apply {
            if (appTasks.size > 0) {
                moveTaskToFront(taskId, 0)
            }
        }
    }

    private fun sendShareResult(success: Boolean) {
        appContext.sendBroadcast(Intent("${appContext.packageName}.share").apply {
            putExtra("shareResult", success)
        })
        bringTaskToFront()
    }

    override fun onStart(platform: SHARE_MEDIA?) {
    }

    override fun onResult(platform: SHARE_MEDIA?) {
        sendShareResult(true)
    }

    override fun onError(platform: SHARE_MEDIA?, ex: Throwable?) {
        ToastUtils.showShort(
            appContext,
            platform.toString() + appContext.getString(R.string.share_failed) + ":" + ex?.message
        )
        sendShareResult(false)
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
        sendShareResult(false)
    }
}
