package com.branoro.commonui.event;

/** EventBus event that carries nothing: its type is the message. */
public class SessionUpdateReadEvent {
}
