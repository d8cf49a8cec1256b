package com.drarezo.app.card.event;

/** EventBus event that carries nothing: its type is the message. */
public class WeexCardPageAppearEvent {
}
