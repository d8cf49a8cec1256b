/*
 * Runnable singleton whose run does nothing when posted or called.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

object HandlerLiveStreamButtonAndProgressBarRunnable : Runnable {
    override fun run() {
    }
}
