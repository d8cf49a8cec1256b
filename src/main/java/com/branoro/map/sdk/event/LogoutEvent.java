package com.branoro.map.sdk.event;

/** EventBus event that carries nothing: its type is the message. */
public class LogoutEvent {
}
