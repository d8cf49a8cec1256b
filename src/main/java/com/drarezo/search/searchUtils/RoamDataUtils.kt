/*
 * Prepares roaming (server history) messages for search results. filterTheRoamData sorts the raw
 * messages, drops unwanted and filtered subtypes, and restores local state on each kept message
 * through recoverMsgStatus. It also applies the audio/video call rules. dealTheMergeMessage
 * collapses neighbouring repeats, getItemPosition finds a message's index for scrolling, and
 * hasRoamPermission reads the feature switch.
 */
package com.drarezo.search.searchUtils

import android.text.TextUtils

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.ImBizMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import com.drarezo.session.roaming.Roaming
import com.drarezo.util.MMKVExtension

import app.core.sdk.internal.manager.ImLogger
import app.core.chat.session.sid.SidManager2
import app.message.MessageReceiver
import app.data.manager.RecallMsgDao
import com.drarezo.im.api.model.RecallMsg
import app.core.im.filter.MessageFilter

import java.util.Collections

import org.json.JSONObject

object RoamDataUtils {
    const val ROAMING_SERCH_SWITCH = "roamingSearchSwitch"

    /**
     * 过滤漫游数据
     */
    fun filterTheRoamData(list: MutableList<ImBizMessage>): MutableList<IMMessage> {
        //先把消息进行排序
        if (list.isNotEmpty()) {
            // Sorts in place, oldest first, using the raw timestamp before recoverMsgStatus
            // rewrites it. Ties are broken by timestamp_u. For example, two messages at 1000 with
            // timestamp_u 5 and 3 come out as 3 then 5.
            Collections.sort(list, object :Comparator<ImBizMessage>{
                override fun compare(o1: ImBizMessage, o2: ImBizMessage): Int {
                    return if (o1.getTimestamp() == o2.getTimestamp()) {
                        o1.getTimestamp_u().compareTo(o2.getTimestamp_u())
                    } else {
                        o1.getTimestamp().compareTo(o2.getTimestamp())
                    }
                }
            })
        }

        val resultList: MutableList<IMMessage> = ArrayList()
        for (message in list) {
            // Skips a message whose subtype is in the roaming filter set, and one whose subtype is
            // not disposable.
            if((Roaming.getFilterSubType().contains(message.getSubType())) || !message.getMessageSubType().isDisposable) {
                continue
            }
            val filters: List<MessageFilter> = MessageReceiver.getInstance().getFilters()
            var isFilter = false
            // Any single registered receive filter that returns true drops the message.
            for (filter in filters) {
                if (filter.filter(message)) {
                    isFilter = true
                    break
                }
            }
            if (!isFilter) {
                // Runs before the call handling, so the read flag set below for call messages
                // overrides the one set in recoverMsgStatus.
                recoverMsgStatus(message)
                if (message.getMessageSubType() === MessageType.SubType.MESSAGE_CHAT_AV_CHAT) {
                    MLog.d("receive av chat message")
                    try {
                        val json = JSONObject(message.getBody())
                        val operation = json.optString("operation")
                        MLog.d("operation=$operation")
                        if (TextUtils.equals(operation, "START") || TextUtils.equals(operation, "ACCEPT") ||
                            TextUtils.equals(operation, "TRANSFORM") || TextUtils.equals(operation, "HAS_REFUSE") ||
                            TextUtils.equals(operation, "HAS_ACCEPT")
                        ) {
                            // Hides call-control events. HAS_REFUSE and HAS_ACCEPT are also kept
                            // out of the result below.
                            message.setVisible(0)
                        }
                        // Because && binds tighter than ||, the message counts as read when it was
                        // sent by this user or the operation is neither CANCEL nor NOTACCEPT. A
                        // received CANCEL stays unread.
                        if (message.isSender() || !TextUtils.equals(
                                operation,
                                "CANCEL"
                            ) && !TextUtils.equals(operation, "NOTACCEPT")
                        ) {
                            message.setIsLocalRead(1)
                        } else {
                            message.setIsLocalRead(0)
                        }
                        //已拒绝和已接听对端接电话的信息不展示
                        if (!TextUtils.equals(operation, "HAS_REFUSE") && !TextUtils.equals(
                                operation,
                                "HAS_ACCEPT"
                            )
                        ) {
                            resultList.add(message)
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    resultList.add(message)
                }
            }
        }
        return resultList
    }

    /**
     * Rebuilds the local fields of a roaming message so it looks like a received one. The session
     * id is rewritten from sid, fApp and app key. The at-me, recall, timestamp, read and state
     * fields are then set.
     */
    private fun recoverMsgStatus(message: ImBizMessage) {
        message.setSId(
            SidManager2.getInstance().createUniqueSid(
                message.getSId(),
                message.getfApp(),
                message.getApp_key()
            )
        )

        if (message.getEmotionReply()) {
            message.addFlags(131328)
        }
        // The current user counts as mentioned only when both the username and the app key appear
        // in the at lists. It stays marked as unread-at-me unless the read lists exist and contain
        // both.
        if (message.getAtIds() != null && MessageReceiver.containsId(message.getAtIds(), MIMClient.getUsername()) &&
            message.getAtAppkeys() != null && message.getAtAppkeys().contains(MIMClient.getAppKey())
        ) {
            if (message.getReadIds() == null || message.getReadAppkeys() == null) {
                message.setIsAtMe(1)
            } else if (!MessageReceiver.containsId(message.getReadIds(), MIMClient.getUsername()) || !message.getReadAppkeys().contains(
                    MIMClient.getAppKey()
                )
            ) {
                message.setIsAtMe(1)
            }
        }

        if (message.isCancel() === true) {
            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_RECALL.getState())
            // A failure while marking the recall in the roaming DAO is logged and ignored, so the
            // rest of the recovery still runs.
            try {
                RecallMsgDao.getInstance()
                    .save(RecallMsg(message.getMid(), message.getMillisTimestamp()))
            } catch (t: Throwable) {
                ImLogger.getInstance().error(t)
            }
        }
        // From here on the timestamp is in milliseconds.
        message.setTimestamp(message.getMillisTimestamp())
        message.setIsLocalRead(1)
        message.setMsgIsRemoteRead(1)
        message.setMsgState("3")
    }

    /**
     * Keeps only the first message of each run of neighbouring messages with the same mid. For
     * example, mids A, A, B, A give A, B, A, because repeats that are not next to each other
     * survive. A null list gives an empty list.
     */
    fun dealTheMergeMessage(data: List<IMMessage>?): ArrayList<IMMessage> {
        var lastMid = ""
        val roamMedaataList: ArrayList<IMMessage> = ArrayList()
        data?.forEachIndexed({ index, message ->
            if (lastMid != message.getMid()) {
                lastMid = message.getMid()
                roamMedaataList.add(message)
            }
        })
        return roamMedaataList
    }

    /**
     * Returns the index of the first message whose mid matches. It returns 0 when there is no
     * match or the list is empty, so that case looks the same as a match at index 0.
     */
    fun getItemPosition(targetMessage: IMMessage, resultList: List<IMMessage>): Int {
        var scrollPosition = 0
        for (index in resultList.indices) {
            if(targetMessage.getMid().equals(resultList.get(index).getMid())){
                scrollPosition = index
                break
            }
        }
        return scrollPosition
    }

    //判断漫游搜索的开关权限
    fun hasRoamPermission():Boolean{
        val roamSwitch= MMKVExtension.defaultMMKV().getString(ROAMING_SERCH_SWITCH,"")
        return roamSwitch.equals("on");
    }


}
