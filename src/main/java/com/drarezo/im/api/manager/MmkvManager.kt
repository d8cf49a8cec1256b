/*
 * Declares the key-value stores the IM layer uses: a general one, one for MiXin chats, one for
 * non-trace chats and one per own user id.
 */
package com.drarezo.im.api.manager

import com.drarezo.im.api.MIMClient
import com.drarezo.util.McPreferences

/**
 * im专用mmkv
 * */
interface MmkvManager {
    /**
     * 返回im内部的MMKV
     */
    fun mmkv(): McPreferences

    /**
     * im私聊内部的MMKV
     */
    fun mmkv4MiXin(): McPreferences

    /**
     * 返回非追踪的MMKV
     */
    fun mmkv4NonTrace(): McPreferences

    /**
     * 自己的uid(userid)的MMKV
     * */
    fun myMmkv(): McPreferences

    /**
     * 尝试导入旧sharePreferences的数据
     * */
    fun importSharedPreferences()

    companion object {
        // Each call asks MIMClient for the registered implementation.
        fun get(): MmkvManager = MIMClient.getManager(MmkvManager::class.java)
    }
}
