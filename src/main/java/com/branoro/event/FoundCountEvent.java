package com.branoro.event;

/** EventBus event that carries nothing: its type is the message. */
public class FoundCountEvent {
}
