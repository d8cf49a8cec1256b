/*
 * Schedules and gates reconnection of the IM link. A main-looper Handler posts reconnectRunnable
 * after RECONNECT_DURATION_TIME. Each run checks canReconnect, calls reconnect when allowed, and
 * reposts itself, so the check loops until release removes the pending post. connect restarts that
 * loop and opens a connection. connect and reconnect share one throttle timestamp.
 */
package com.drarezo.im.api.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import app.core.im.config.common.CommonConfig
import app.message.ImConnect
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.MIMSdkOption
import com.drarezo.log.MLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 重连工具类
 */
object ConnectUtil {
    /**
     * 延时发起重连检测的时长
     */
    const val RECONNECT_DURATION_TIME = 2000L

    /**
     * 限流时长，防止connect/reconnect被调用太多次
     */
    const val THROTTLE_DURATION_TIME = 1000L

    /**
     * app切换到后台之后，1分钟只能重连一次
     */
    const val RECONNECT_BACKGROUND_DURATION_TIME = 60000L

    /**
     * 最后一次重连时间
     */
    var lastReconnectTimeMill = 0L

    /**
     * 最后一次限流时间
     */
    var lastThrottleTimeMill = 0L

    /**
     * 重连协程
     */
    private val reconncetScope = CoroutineScope(Dispatchers.Main)

    /**
     * 本次生命周期内app是否在前台
     */
    @JvmStatic
    var isAppForeground = true

    /**
     * 重连handler
     */
    var reconnectHandler = Handler(Looper.getMainLooper())

    /**
     * 重连执行runnable
     */
    var reconnectRunnable: Runnable = Runnable {
        // Runs on the main dispatcher, so the check and the ImConnect calls happen on the main
        // thread.
        reconncetScope.launch {
            if (MIMClient.isDebug())
                MLog.i("reconnectRunnable threadName:" + Thread.currentThread().name)

            try {
                if (canReconnect()) { // 尝试重连
                    reconnect()
                }
            } catch (e: Throwable) {
            } finally {
                // Reposting in finally keeps the loop alive even when the check or reconnect
                // throws, since the Throwable is swallowed above.
                startReconnectDetect()
            }
        }
    }

    /**
     * 根据当前情况，判断是否应该重连
     */
    internal fun canReconnect(): Boolean {
        // Foreground checks always pass and reset lastReconnectTimeMill every pass, so the first
        // background reconnect waits a full interval after the last foreground check.
        if (isAppForeground) { // app进入前台了，拥有最高优先级，任何情况下都可以重连
            if (MIMClient.isDebug())
                MLog.i("reconnect checkCanReconnect: true isAppForeground:$isAppForeground")

            lastReconnectTimeMill = System.currentTimeMillis()

            return true // 任意情况返回
        }

        val diffTime = System.currentTimeMillis() - lastReconnectTimeMill
        val currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY] // 当前的小时数

        // Hours 0 to 6 need diffTime over 60000*60 = 3,600,000 ms. At 03:00 a gap of 1,800,000 ms
        // fails, while at 10:00 a gap of 61,000 ms passes. The comparison is strict, so exactly
        // 60000 ms fails.
        val hasEnoughTime = if (currentHour !in 7..23) { // 每天的0点-7点，1小时只允许重连一次
            diffTime > (RECONNECT_BACKGROUND_DURATION_TIME * 60)
        } else { // 7点-23点，1分钟只允许重连一次
            diffTime > RECONNECT_BACKGROUND_DURATION_TIME
        }

        if (!isAppForeground && hasEnoughTime) { // app位于后台，只有距离上次重连时间超过规定的最小限制时才可以重连
            if (MIMClient.isDebug())
                MLog.i(
                    "reconnect checkCanReconnect: true\n" +
                            " currentHour:$currentHour\n" +
                            " diffTime:$diffTime\n" +
                            " isAppForeground:$isAppForeground\n"
                )

            // The interval counts from the last permitted attempt, not from the last check.
            lastReconnectTimeMill =
                System.currentTimeMillis()

            return true
        }

        if (MIMClient.isDebug())
            MLog.i(
                "reconnect checkCanReconnect: false\n" +
                        " currentHour:$currentHour\n" +
                        " diffTime:$diffTime\n" +
                        " isAppForeground:$isAppForeground\n"
            )

        return false
    }

    @JvmStatic
    fun connect(option: MIMSdkOption?) {
        // Clearing any pending post first keeps a single detection loop when connect is called
        // again.
        release()

        startReconnectDetect()

        MLog.i("connect start >>> ${option?.username}")

        // A reconnect within the last second also causes this connect to be skipped, and the other
        // way round.
        throttle(THROTTLE_DURATION_TIME, {
            MLog.i("connect in throttle time:$THROTTLE_DURATION_TIME, skip the request~~~")
        }) {
            MLog.i("connect execute ImConnect#connect")

            // With a null option nothing connects, but the throttle still records this as a run.
            option?.let {
                CommonConfig.getInstance().getLocalCommon("common_version_code")
                ImConnect.getInstance().connect(it)
            }
        }
    }

    internal fun reconnect() {
        if (MIMClient.isDebug())
            MLog.i("reconnect start >>>")

        throttle(THROTTLE_DURATION_TIME, {
            MLog.i("reconnect in throttle time:$THROTTLE_DURATION_TIME, skip the request~~~")
        }) {
            if (MIMClient.isDebug())
                MLog.i("reconnect execute ImConnect#reconnect")

            ImConnect.getInstance().reconnect()
        }
    }

    @JvmStatic
    fun release() {
        try {
            // Handler.hasCallbacks exists only from API 29, so older versions call removeCallbacks
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (reconnectHandler.hasCallbacks(reconnectRunnable)) {
                    reconnectHandler.removeCallbacks(reconnectRunnable)
                }
            } else {
                reconnectHandler.removeCallbacks(reconnectRunnable)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 延时发起重连检测
     */
    @JvmStatic
    fun startReconnectDetect() {
        reconnectHandler.postDelayed(reconnectRunnable, RECONNECT_DURATION_TIME)
    }

    private fun throttle(
        duration: Long = THROTTLE_DURATION_TIME,
        rejectAction: (() -> Unit)? = null,
        action: () -> Unit,
    ) {
        // The gap must exceed duration. The timestamp is set only after action returns, so
        // rejected or throwing calls do not extend the window.
        if ((System.currentTimeMillis() - lastThrottleTimeMill > duration)) {
            action()
            lastThrottleTimeMill = System.currentTimeMillis()
        } else {
            rejectAction?.invoke()
        }
    }
}
