package com.drarezo.lenovo.utils

import android.content.Context
import app.core.chat.session.sid.SidManager2
import app.core.im.client.chat.ChatManagerProvider
import com.branoro.utils.AppUtil
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.lenovo.model.PluginTransArgsInfo
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.chat.V5ChatFragment
import com.drarezo.util.MMKVExtension
import com.google.gson.JsonObject
import java.io.File

/**
 * The net disk (Lenovo box): whether the server config turned its tab on, and helpers of its
 * pages and transfers.
 */
object LenovoHelper {
    /**
     * Set from the server config's "lenovo_online_disk" entry at each splash (CustomAspect).
     */
    private const val KEY_SHOW_NET_DISK_TAB = "sys_show_netdisk_tab"

    /**
     * Hides the download buttons of a net-disk preview page; evaluates to how many it hid.
     */
    private const val HIDE_DOWNLOAD_JS = "(function(){var n=0;" +
            "var list=document.querySelectorAll('[class*=download],[id*=download]');" +
            "for(var i=0;i<list.length;i++){list[i].style.display='none';n++;}" +
            "return n;})()"

    @JvmStatic
    fun hasNetDisk(): Boolean = MMKVExtension.defaultMMKV().getBoolean(KEY_SHOW_NET_DISK_TAB, false)

    @JvmStatic
    fun getNetDiskJs(context: Context): String = HIDE_DOWNLOAD_JS

    /** Whether the text is a whole number (digits only), e.g. a file size in bytes. */
    @JvmStatic
    fun isNumber(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }

    /**
     * Sends the net-disk file to the chosen user or group as a file message (uploaded to the IM
     * file server first, as the chat sends a file), and the typed text with it.
     */
    @JvmStatic
    fun toImFile(info: PluginTransArgsInfo, recipient: SelectedItem, text: String) {
        AppUtil.appPool().scheduleDirect {
            runCatching {
                info.filePath?.let {
                    val file = File(it)
                    val body = JsonObject()
                    body.addProperty("taskId", V5ChatFragment.upload(file, recipient.uniqueKey()))
                    body.addProperty("fName", info.fileName ?: file.name)
                    body.addProperty("fSize", file.length())
                    ChatManagerProvider.instance().send(message(recipient, MessageType.SubType.MESSAGE_CHAT_RICHTEXT, body.toString()))
                }
                if (text.isNotBlank()) {
                    ChatManagerProvider.instance().send(message(recipient, MessageType.SubType.MESSAGE_CHAT_COMMON, text))
                }
            }.onFailure { MLog.e(it) }
        }
    }

    private fun message(recipient: SelectedItem, subType: MessageType.SubType, body: String): IMMessage {
        val message = IMMessage()
        message.sId = if (recipient.isUser) SidManager2.getInstance().getChatSid(MucSdk.uid(), recipient.uniqueKey()) else recipient.uniqueKey()
        message.toId = recipient.uniqueKey()
        message.app_key = recipient.appkey() ?: MucSdk.appKey()
        message.type = subType.type.value
        message.subType = subType.value
        message.body = body
        return message
    }
}
