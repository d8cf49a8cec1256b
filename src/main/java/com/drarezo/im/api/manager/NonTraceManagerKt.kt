/*
 * Applies the same three-state read model as the MiXin helpers to non-trace text, image and
 * sticker messages. needHide takes the remaining time by message id from NonTraceMessages.HELPER,
 * while getReadState(mid) asks NonTraceManager for it.
 */
@file:JvmName("NonTraceManagerKt")

package com.drarezo.im.api.manager

import app.core.im.message.NonTraceMessages
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType

//消息状态
const val NON_TRACE_STATE_UNREAD = 0
const val NON_TRACE_STATE_READING = 1
const val NON_TRACE_STATE_READ = 2

val NON_TRACE_SUBTYPE = arrayOf(
    MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT,
    MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE,
    MessageType.SubType.MESSAGE_CHAT_NON_TRACE_STICKER
)

fun isNonTrackSubType(subType: MessageType.SubType): Boolean {
    return NON_TRACE_SUBTYPE.contains(subType)
}

fun isNonTrackMsg(msg: IMMessage?): Boolean {
    if (msg == null) return false
    val subType = msg.messageSubType
    return isNonTrackSubType(subType)
}

/**
 * 是否是需要隐藏的即时消息
 */
fun needHide(msg: IMMessage): Boolean {
    // Only received messages are hidden, and one currently in the READING state stays visible.
    return isNonTrackMsg(msg)
            && !msg.isSender
            && getReadState(NonTraceMessages.HELPER.getRemainingSeconds(msg.mid)) != NON_TRACE_STATE_READING
}


fun getReadState(mid: String): Int = getReadState(NonTraceManager.get().remainingTime(mid))

/**
 * A value of 0 or more is READING, -1 is UNREAD and below -1 is READ, so a message with 10 seconds
 * left reads as READING.
 */
fun getReadState(remainingTime: Int): Int {
    return when {
        remainingTime >= 0 -> NON_TRACE_STATE_READING
        remainingTime == -1 -> NON_TRACE_STATE_UNREAD
        else -> NON_TRACE_STATE_READ
    }
}
