/*
 * Sorts messages into MiXin subtypes and maps a remaining read time onto one of three read states.
 * needRead decides whether a received MiXin message still counts as awaiting reading, taking its
 * time from MiXinMessages.HELPER. The getMiXInReadState(msg) overload takes its time from
 * MiXinManager instead. Both paths go through the same state mapping.
 */
@file:JvmName("MiXinManagerKt")

package com.drarezo.im.api.manager

import app.core.im.message.ImSidDelimiter
import app.message.MiXinMessages
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import java.util.Locale

const val MIXIN_STATE_UNREAD = 0
const val MIXIN_STATE_READING = 1
const val MIXIN_STATE_READ = 2

val MIXIN_SUBTYPE = arrayOf(
    MessageType.SubType.MESSAGE_MIXIN_CHAT_TEXT,
    MessageType.SubType.MESSAGE_MIXIN_CHAT_IMAGE,
    MessageType.SubType.MESSAGE_MIXIN_CHAT_VIDEO,
    MessageType.SubType.MESSAGE_MIXIN_CHAT_VOICE,
    MessageType.SubType.MESSAGE_MIXIN_CHAT_STICKER,
    MessageType.SubType.MESSAGE_MIXIN_CHAT_IMG_FILE
)

fun isMiXInSubType(subType: MessageType.SubType): Boolean = MIXIN_SUBTYPE.contains(subType)

fun isMiXinMsg(msg: IMMessage?): Boolean {
    msg ?: return false
    val subType = msg.messageSubType
    return isMiXInSubType(subType)
}

/**
 * The sid is lowercased under the default locale before the prefix test, so a delimiter containing
 * uppercase letters could never match.
 */
fun isMiXinWithSid(sid: String): Boolean {
    return sid.lowercase(Locale.getDefault()).startsWith(ImSidDelimiter.getMiXinDelimiter())
}

/**
 * 是否是需要阅读的即时消息
 */
fun needRead(msg: IMMessage): Boolean {
    // True only for MiXin messages we received whose state is not READING, so both unread and
    // already-read messages qualify.
    return isMiXinMsg(msg)
            && !msg.isSender
            && getMiXInReadState(MiXinMessages.HELPER.getRemainingSeconds(msg)) != MIXIN_STATE_READING
}

fun getMiXInReadState(msg: IMMessage): Int = getMiXInReadState(MiXinManager.get().remainingTime(msg))

/**
 * A value of 0 or more is READING, exactly -1 is UNREAD, and anything below -1 is READ; for
 * example 5 gives READING, -1 gives UNREAD and -3 gives READ.
 */
fun getMiXInReadState(remainingTime: Int): Int {
    return when {
        remainingTime >= 0 -> MIXIN_STATE_READING
        remainingTime == -1 -> MIXIN_STATE_UNREAD
        else -> MIXIN_STATE_READ
    }
}
