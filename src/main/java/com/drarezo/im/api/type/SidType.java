package com.drarezo.im.api.type;

/**
 * The kind of session a sid names: a one-to-one chat, a chat with oneself (file transfer between
 * one's devices) or a team chat.
 */
public enum SidType {
    CONTACT,
    FILE_TRANSFER,
    GROUPCHAT
}
