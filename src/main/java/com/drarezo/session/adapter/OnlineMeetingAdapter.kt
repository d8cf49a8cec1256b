package com.drarezo.session.adapter

/**
 * The list of started meetings (MeetingTool posts and takes its events); a bare shell until the
 * session area is written.
 */
class OnlineMeetingAdapter {
    companion object {
        /** EventBus event that carries nothing. */
        class OnlineMeetingEvent

        /** EventBus event that carries nothing. */
        class OnlineMeetingRefreshEvent
    }
}
