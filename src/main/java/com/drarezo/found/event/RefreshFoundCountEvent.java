package com.drarezo.found.event;

/** EventBus event that carries nothing: its type is the message. */
public class RefreshFoundCountEvent {
}
