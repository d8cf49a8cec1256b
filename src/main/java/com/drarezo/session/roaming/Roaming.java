package com.drarezo.session.roaming;

import com.drarezo.im.api.type.MessageType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat history kept on the server (roaming): which messages it never shows again. Non-trace
 * (burn after reading) messages are gone once read, so they stay out of the roaming history.
 */
public final class Roaming {
    private static final Set<Integer> FILTER_SUB_TYPES = new HashSet<>(Arrays.asList(
            MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT.getValue(),
            MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE.getValue(),
            MessageType.SubType.MESSAGE_CHAT_NON_TRACE_STICKER.getValue()));

    private Roaming() {
    }

    /** The sub-types of the messages that the roaming history leaves out. */
    public static Set<Integer> getFilterSubType() {
        return FILTER_SUB_TYPES;
    }
}
