package com.drarezo.session.chat;

import app.chat.listeners.ChatEnvDefaults;

/**
 * What a chat screen tells the parts it hosts about itself.
 */
public interface ChatEnv {
    /** The chat shows roamed (server history) messages. */
    default boolean isRoaming() {
        return ChatEnvDefaults.$default$isRoaming(this);
    }

    default boolean enableFindInChat() {
        return ChatEnvDefaults.$default$enableFindInChat(this);
    }

    /** The chat only previews a quoted message. */
    default boolean isQuotePreview() {
        return ChatEnvDefaults.$default$isQuotePreview(this);
    }

    default void toggleNonTraceMode() {
        ChatEnvDefaults.$default$toggleNonTraceMode(this);
    }
}
