/*
 * Interface for non-trace private chat, which marks messages read, reports remaining read time by
 * message id, sends screenshot notices and purges expired messages; the implementation is looked
 * up through MIMClient.
 */
package com.drarezo.im.api.manager

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMMessage

/**
 * 消息不可追踪的功能(非追踪私聊：点击阅后即焚后，对方不可转发，对方截屏我方会有提示)
 */
interface NonTraceManager {

    /**
     * 判断该消息是否在阅后即焚的读取状态里，如果在，删除内存中的(不删除本地消息)
     * */
    fun handleReadResponse(notice: IMMessage)

    /**
     * 把消息id读一下
     * @param message 被阅读的消息
     * */
    fun read(message: IMMessage)

    /**
     * 根据消息id判断，返回该消息被阅读后剩余时间的状态
     */
    fun remainingTime(mid: String): Int

    /**
     * 通知截屏
     * 只有两方都支持防截屏才会下发通知
     * @param sid 单聊会话id
     * @param toId 用户id或者群id
     */
    fun notifyScreenshot(sid: String, toId: String)

    /**
     * 清除已经过期的非追踪消息
     */
    fun removeInvalid()

    companion object {
        // JvmStatic lets Java callers write NonTraceManager.get() directly.
        @JvmStatic
        fun get(): NonTraceManager = MIMClient.getManager(NonTraceManager::class.java)
    }
}
