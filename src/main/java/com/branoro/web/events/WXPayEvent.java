package com.branoro.web.events;

/** EventBus event that carries nothing: its type is the message. */
public class WXPayEvent {
}
