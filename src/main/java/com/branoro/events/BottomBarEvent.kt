package com.branoro.events

/** EventBus event: shows (visible = true) or hides the home screen's bottom bar. */
class BottomBarEvent(val visible: Boolean)
