package com.drarezo.im.api.listener

import com.drarezo.im.api.model.IMMessage
import org.json.JSONException

interface MeetingChatListener: ImListener {

    /**
     * 收到会议概念的群消息/单聊消息
     * @param message {@link IMMessage}
     */
    fun onMeetingChatReceive(message: IMMessage) {
    }

    /**
     * 创建会诊
     * @param message {@link IMMessage}
     */
    fun onMeetingChatCreate(message: IMMessage) {
    }

    /**
     * 拒绝加入会诊
     * @param message {@link IMMessage}
     */
    fun onMeetingChatRefuse(message: IMMessage) {
    }

    /**
     * 会诊超时
     * @param message {@link IMMessage}
     */
    fun onMeetingChatTimeOut(message: IMMessage) {
    }

    /**
     * 结束会诊
     * @param message {@link IMMessage}
     */
    @Throws(JSONException::class)
    fun onMeetingChatEnd(message: IMMessage) {
    }
}
