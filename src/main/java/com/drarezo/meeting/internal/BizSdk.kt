/*
 * Starts the conference SDK and tracks whether its authentication succeeded. onCreate gets the
 * service instance, authenticates with the channel id and key from the context, and registers a
 * listener. The listener's action codes set initializeError and notify the callback. isInitSuccess
 * only reads that field, so it reports true before any listener event arrives.
 */
package com.drarezo.meeting.internal

import android.util.Log

import com.drarezo.meeting.MeetingCallback
import com.drarezo.meeting.MeetingContext

import kotlin.jvm.JvmStatic

import meeting.confcloud.cn.bizaudiosdk.BizVideoService
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.ActionListener

object BizSdk {

    /**
     * Null before any event or after code 0; otherwise it holds the last failure message.
     */
    internal var initializeError : String? = null

    @JvmStatic
    fun onCreate(bizContext: MeetingContext, callback: MeetingCallback?) {
        val bizVideoService = BizVideoService.getInstance(bizContext.context())
        bizVideoService.authSdk(bizContext.bizChannelId(), bizContext.bizSdkKey())
        Log.e("BizVideoService", "BizVideoService version is:" + bizVideoService.version)
        bizVideoService.addActionListener(ActionListener { actionCode, sid, msg ->
            when (actionCode) {
                // SDK not initialized
                1003 ->{
                    Log.e("BizVideoService", "BizVideoService sdk uninitialized isAutoSuccess = ${bizVideoService.isAuthSuccess}")
                    initializeError = "SDK未初始化"
                    // The field was assigned just above, so the non-null assertion holds here.
                    callback?.onInitFailed(initializeError!!)
                }
                // auth success
                0 -> {
                    Log.d("BizVideoService", "BizVideoService sdk init success isAutoSuccess = ${bizVideoService.isAuthSuccess}")
                    initializeError = null
                    callback?.onInitSuccess()
                }
                // any other code is an auth failure
                else -> {
                    // Code 2 with sid "abc" gives "[2]abc".
                    initializeError = "[${actionCode}]${sid}"
                    Log.e("BizVideoService", "BizVideoService sdk $initializeError")
                    callback?.onInitFailed(initializeError!!)
                }
            }

        })
    }

    fun isInitSuccess() = initializeError == null

    fun returnMeeting() {

    }
}
