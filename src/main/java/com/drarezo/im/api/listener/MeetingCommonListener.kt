/*
 * Turns each notice callback into a sticky EventBus event holding a received flag and the message,
 * so subscribers that register later still get the latest one.
 */
package com.drarezo.im.api.listener

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.drarezo.im.api.model.IMMessage
import org.greenrobot.eventbus.EventBus

/**
 * 通过 EventBus 分发会诊通知的收到与消除
 */
class MeetingCommonListener : CommonNoticeListener {
    override fun receveNotice(notice: IMMessage) {
        EventBus.getDefault().postSticky(MeetingCommonEvent(true, notice))
    }

    override fun removeNotice(notice: IMMessage) {
        EventBus.getDefault().postSticky(MeetingCommonEvent(false, notice))
    }

    /**
     * If this object observes a lifecycle, this runs on destroy and only delegates to ImListener's
     * remove.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun remove() {
        super.remove()
    }

    class MeetingCommonEvent(
        var isReceived: Boolean,
        var notice: IMMessage
    )
}
