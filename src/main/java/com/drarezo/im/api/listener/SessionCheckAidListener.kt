/*
 * Checks session membership against settings cached in SettingManager. Each method reads one
 * cached map or set, and a session counts only when its map entry equals "a" or the set contains
 * it. A missing map, key or set gives false. inMiXinAid and inSNAid lowercase the id with the
 * default locale first.
 */
package com.drarezo.im.api.listener

import android.text.TextUtils
import com.drarezo.im.api.manager.SettingManager
import java.util.Locale

/**
 * 判断是否属于需要inMiXinAid业务的创建聊天会话相关操作
 */
interface SessionCheckAidListener : ImListener {
    /********************************************************************************************************************
     * 判断是否在米信
     */
    fun inMiXinAid(sessionId: String): Boolean = SettingManager.get()
        .cacheInfo
        .let { cacheInfo ->
            cacheInfo.miXin_id != null && TextUtils.equals(
                cacheInfo.miXin_id?.get(
                    sessionId.lowercase(
                        Locale.getDefault()
                    )
                ), "a"
            )
        }

    /********************************************************************************************************************
     * 判断是否在群助手
     */
    fun inGroupAid(teamId: String): Boolean {
        // teamId is used as given, unlike the lowercased ids in the other lookups; a missing entry
        // is null and fails TextUtils.equals.
        return SettingManager.get().cacheInfo.let { cacheInfo ->
            cacheInfo.group_id != null && TextUtils.equals(
                cacheInfo.group_id.get(teamId),
                "a"
            )

        }
    }

    /**
     * 判断是否在服务号
     */
    fun inSNAid(sessionId: String): Boolean {
        return SettingManager.get().cacheInfo.let { cacheInfo ->
            (cacheInfo.service_id != null && TextUtils.equals(
                cacheInfo.service_id.get(
                    sessionId.lowercase(Locale.getDefault())
                ), "a"
            )
                    )
        }
    }

    /**
     * 判断是否在sticky会话中
     */
    fun isSticky(sessionId: String): Boolean {
        return SettingManager.get().cacheInfo.let {
            // A null stickySids gives null from the safe call, and null == true is false.
            it.stickySids?.contains(sessionId) == true
        }
    }
}
