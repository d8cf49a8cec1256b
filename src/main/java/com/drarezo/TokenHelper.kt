/*
 * Re-logs in with the stored user id and last password at most once per half hour, driven by the
 * IM client's heartbeat. init stamps the check time and registers a heartbeat listener. Each beat
 * calls checkTokenIfDue, which compares elapsed wall-clock time with TOKEN_CHECK_INTERVAL and,
 * once it is exceeded, resets the stamp and starts refreshToken. The login runs on the app pool,
 * and both consumers only log the outcome.
 */
package com.drarezo

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.drarezo.http.result.Result
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.HeartBeatListener
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.branoro.utils.AppUtil
import io.reactivex.functions.Consumer

object TokenHelper {

    /**
     * In milliseconds: 30 × 60 × 1000 = 1,800,000, which is thirty minutes.
     */
    const val TOKEN_CHECK_INTERVAL = 30 * 60 * 1000
    const val TOKEN_UPDATE_ACTION = "token_update_action"

    /**
     * Epoch milliseconds of the last check, set by init and on each due check and shared by every
     * heartbeat.
     */
    private var lastCheckTime: Long = 0;

    fun init() {
        lastCheckTime = System.currentTimeMillis()
        // checkTokenIfDue is called only from beat, so no refresh happens while the IM client
        // sends no heartbeats.
        MIMClient.registerListener(object : HeartBeatListener {
            // The interval argument is ignored; timing comes only from the wall-clock difference.
            override fun beat(interval: Int) {
                checkTokenIfDue();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            override fun remove() {
                super.remove()
            }
        })
    }

    private fun checkTokenIfDue() {
        val diff  = System.currentTimeMillis() - lastCheckTime
        // The comparison is strict: a diff of exactly 1,800,000 gives false, and 1,800,001 starts
        // a refresh.
        val result = diff > TOKEN_CHECK_INTERVAL
        MLog.d("TokenHelper start check( diff[" + diff
                + "] > " + TOKEN_CHECK_INTERVAL
                + " = canCheck[" + result + "] )"
        );

        if (result) {
            // The stamp is reset before the login result is known, so after a failed login the
            // next attempt waits a full interval instead of retrying on the next beat.
            lastCheckTime = System.currentTimeMillis();
            refreshToken()
        }
    }

    private fun refreshToken() {
        val uid = MucSdk.uid()
        val password = MucSdk.getInstance().lastPassword()
        MucSdk.getInstance()
                .pwdLogin(uid, password)
                .subscribeOn(AppUtil.appPool())
                .subscribe(CheckSuccessConsumer, CheckFailureConsumer);
    }

    private object CheckSuccessConsumer : Consumer<Result<LoginInfo>> {

        override fun accept(result: Result<LoginInfo>?) {
            // Prints the token in the login result next to the one MucSdk reports, so the two can
            // be compared in the log.
            MLog.d("TokenHelper checkAccessToken update success " + (result?.data?.accessToken) + " ~ " + MucSdk.accessToken())
        }

    }

    private object CheckFailureConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            MLog.e("TokenHelper checkAccessToken update failed")
            MLog.e(t);
        }

    }

}
