package com.drarezo.session.events;

/** EventBus event that carries nothing: its type is the message. */
public class DeletePersonAssistantEvent {
}
