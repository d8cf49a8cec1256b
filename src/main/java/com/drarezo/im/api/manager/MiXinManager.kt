/*
 * Defines the burn-after-reading operations: reading a message, handling read notices, the
 * remaining time in seconds and removing expired messages.
 */
package com.drarezo.im.api.manager

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMMessage
import kotlin.jvm.JvmStatic

interface MiXinManager {
    /**
     * 阅读消息
     *
     * @param message 消息
     */
    fun read(message: IMMessage)

    /**
     * 处理提示阅后即焚--开启阅读
     *
     * @param notice 通知pb
     */
    fun handleReadResponse(notice: IMMessage)

    /**
     * 某条阅后即焚消息距离结束的时间，单位 s
     */
    fun remainingTime(message: IMMessage): Int

    /**
     * 删除或标记无效的阅后即焚消息
     */
    fun removeInvalid()

    companion object {
        // Returns the instance registered with MIMClient's manager registry for this interface.
        @JvmStatic
        fun get(): MiXinManager {
            return MIMClient.getManager(MiXinManager::class.java)
        }
    }
}
