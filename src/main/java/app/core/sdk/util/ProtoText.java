package app.core.sdk.util;

import com.google.protobuf.MessageLite;

/**
 * A protobuf message as text for the log.
 */
public final class ProtoText {

    private ProtoText() {
    }

    public static String format(MessageLite message) {
        return message.getClass().getSimpleName() + "{" + message.toString() + "}";
    }
}
