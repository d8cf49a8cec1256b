package com.branoro.serviceno.event;

/** EventBus event that carries nothing: its type is the message. */
public class ServiceFavEvent {
}
