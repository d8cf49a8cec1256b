package com.drarezo.app.event;

/** EventBus event that carries nothing: its type is the message. */
public class TagCardEvent {
}
