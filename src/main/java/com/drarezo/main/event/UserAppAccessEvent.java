package com.drarezo.main.event;

/** EventBus event that carries nothing: its type is the message. */
public class UserAppAccessEvent {
}
