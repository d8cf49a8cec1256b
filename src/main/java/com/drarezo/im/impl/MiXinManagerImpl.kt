/*
 * Burn-after-reading: reading a received MiXin message starts its countdown here and tells the
 * sender (whose copy then counts down too); when the time is up the message is deleted.
 */
package com.drarezo.im.impl

import app.core.im.client.chat.ChatManagerProvider
import app.data.manager.MessageDao
import app.message.MiXinMessages
import com.drarezo.im.api.manager.MiXinManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.google.gson.JsonParser

internal class MiXinManagerImpl : MiXinManager {

    override fun read(message: IMMessage) {
        if (MiXinMessages.HELPER.getRemainingSeconds(message) == -1) {
            MiXinMessages.HELPER.start(message.mid, System.currentTimeMillis())
            ChatManagerProvider.instance().sendNotice(message, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_MIXIN_READ, message.fName, message.getfApp())
        }
    }

    override fun handleReadResponse(notice: IMMessage) {
        noticeMids(notice).forEach { MiXinMessages.HELPER.start(it, notice.millisTimestamp) }
    }

    override fun remainingTime(message: IMMessage): Int = MiXinMessages.HELPER.getRemainingSeconds(message)

    override fun removeInvalid() {
        MiXinMessages.HELPER.expired().forEach {
            MessageDao.getInstance().delete(it)
            MiXinMessages.HELPER.forget(it)
        }
    }
}

internal fun noticeMids(notice: IMMessage): List<String> = runCatching {
    JsonParser.parseString(notice.body).asJsonObject.getAsJsonArray("mids").map { it.asString }
}.getOrDefault(emptyList())
