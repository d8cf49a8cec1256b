/*
 * Status-change callbacks for the current user and the PC side; all have empty default bodies, so
 * implementers override only what they need.
 */
package com.drarezo.im.api.listener

import androidx.annotation.WorkerThread
import com.drarezo.im.api.model.OnlineStatus
import com.drarezo.im.api.model.UserOnlineStatus

/**
 *
 *状态变化的事件
 */
interface OnlineStatusListener:ImListener {
    /**************************************************************************************************
     * changes
     */
    /**
     * 当前用户状态变化
     *
     * @param status
     */
    @WorkerThread
    fun change(status: List<OnlineStatus>?) {
    }

    /**
     * Deprecated with an empty message, so no replacement is named.
     */
    @Deprecated("")
    fun change(status: UserOnlineStatus) {
    }

    /**
     * pc变化状态
     */
    fun pcChange(isOnline: Boolean) {
    }
}
