/*
 * Callback contract for notices being shown and dismissed, with both methods marked to run on the
 * UI thread.
 */
package com.drarezo.im.api.listener

import androidx.annotation.UiThread
import com.drarezo.im.api.model.IMMessage

interface CommonNoticeListener: ImListener {
    /**
     * 收到通知
     * @param notice
     */
    @UiThread
    fun receveNotice(notice: IMMessage)

    /**
     * 消除通知
     *
     * @param notice
     */
    @UiThread
    fun removeNotice(notice: IMMessage)

}
