package com.drarezo.session.bean

/**
 * The group's app list model (GroupSettingActivity uses it); a bare shell until the session area is
 * written.
 */
class GroupAppBean {
    companion object {
        /** EventBus event that carries nothing. */
        class RefreshEvent

        /** EventBus event that carries nothing. */
        class KeyboardEvent
    }
}
