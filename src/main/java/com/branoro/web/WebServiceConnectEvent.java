package com.branoro.web;

/** EventBus event that carries nothing: its type is the message. */
public class WebServiceConnectEvent {
}
