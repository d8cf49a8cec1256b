package com.branoro.events;

/** EventBus event that carries nothing: its type is the message. */
public class RecModeChangeEvent {
}
