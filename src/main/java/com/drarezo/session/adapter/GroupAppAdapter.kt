package com.drarezo.session.adapter

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
class GroupAppAdapter {
    companion object {
        /** EventBus event that carries nothing. */
        class ItemAddEvent

        /** EventBus event that carries nothing. */
        class ItemRemoveEvent

        /** EventBus event that carries nothing. */
        class EditModeClickEvent

        /** EventBus event that carries nothing. */
        class EditModeEvent

        /** EventBus event that carries nothing. */
        class SearchClickEvent

        /** EventBus event that carries nothing. */
        class SearchAddEvent
    }
}
