/*
 * Contract an implementation fills to turn messages into sessions. updateAble gates a message,
 * update and updateOnLocaleChange return an IMSession built from an existing one plus a message,
 * and afterUpdate takes a list of sessions. Only onUpdateMiXinAid has a default body.
 */
package com.drarezo.im.api.listener

import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.model.TeamInfo
import org.json.JSONException

/**
 *更新会话
 */
interface SessionUpdateListener:ImListener {
    /**
     * 返回当前打开的会话sid
     *
     * @return
     */
    fun openSessionSid(): String?

    /**
     * 判断消息是否可以更新会话
     *
     * @param message
     * @return
     */
    fun updateAble(message: IMMessage): Boolean

    /**********************************************************************************************
     * doUpdate
     */
    /**
     * 将message转换成会话
     */
    fun update(imSession: IMSession, msg: IMMessage): IMSession


    /**
     * 当本地语言改变时更新会话
     */
    fun updateOnLocaleChange(imSession: IMSession, msg: IMMessage): IMSession

    @Throws(JSONException::class)
    fun afterUpdate(list: List<IMSession>)
    fun onSessionAidChanged(session: IMSession)

    /**
     * 更新米信library
     * @param session
     */
    fun onUpdateMiXinAid(session: IMSession) {
    }

    /**
     * appkey may be null, yet a non-null URI string must be returned, unlike toSNUri.
     */
    fun toUserUri(uid: String, appkey: String?): String

    fun toGroupUri(teaminfo: TeamInfo): String

    /**
     * 构建服务号跳转信息
     */
    fun toSNUri(message: IMMessage): String?
}
