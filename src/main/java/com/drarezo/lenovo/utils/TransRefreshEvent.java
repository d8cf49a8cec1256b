package com.drarezo.lenovo.utils;

/** EventBus event that carries nothing: its type is the message. */
public class TransRefreshEvent {
}
