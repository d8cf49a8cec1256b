/*
 * Non-trace chat: reading a received non-trace message starts its countdown and tells the
 * sender, whose copy counts down from the moment of that notice. A message whose time is up is
 * deleted from the local store on both sides (removeInvalid), and the server keeps it only until
 * its delivery is acknowledged.
 */
package com.drarezo.im.impl

import app.core.im.client.chat.ChatManagerProvider
import app.core.im.message.NonTraceMessages
import app.data.manager.MessageDao
import com.drarezo.im.api.manager.NonTraceManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.google.gson.JsonObject

internal class NonTraceManagerImpl : NonTraceManager {

    override fun handleReadResponse(notice: IMMessage) {
        noticeMids(notice).forEach { NonTraceMessages.HELPER.start(it, notice.millisTimestamp) }
    }

    override fun read(message: IMMessage) {
        if (NonTraceMessages.HELPER.getRemainingSeconds(message.mid) == -1) {
            NonTraceMessages.HELPER.start(message.mid, System.currentTimeMillis())
            ChatManagerProvider.instance().sendNotice(message, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE, message.fName, message.getfApp())
        }
    }

    override fun remainingTime(mid: String): Int = NonTraceMessages.HELPER.getRemainingSeconds(mid)

    override fun notifyScreenshot(sid: String, toId: String) {
        val notice = IMMessage()
        notice.sId = sid
        notice.toId = toId
        notice.type = MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_SCREENSHOT.type.value
        notice.subType = MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_SCREENSHOT.value
        notice.visible = 0
        notice.body = JsonObject().toString()
        ChatManagerProvider.instance().send(notice)
    }

    override fun removeInvalid() {
        NonTraceMessages.HELPER.expired().forEach {
            MessageDao.getInstance().delete(it)
            NonTraceMessages.HELPER.forget(it)
        }
    }
}
