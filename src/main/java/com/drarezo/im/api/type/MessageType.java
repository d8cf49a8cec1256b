/*
 * Turns a message's numeric type and subType into enum constants. MessageType.valueOf resolves the
 * type. SubType.valueOf resolves the pair by scanning every constant for a matching parent value
 * and subType. Neither lookup returns null; each falls back to an unknown constant, so a switch on
 * the result needs no null check. IMMessage relies on this to choose how to parse a body.
 */
package com.drarezo.im.api.type;

/**
 * Message kinds: the "type" number of a message, and in {@link SubType} the (type, subType) pairs
 * the client handles. A pair the client does not know maps to {@link SubType#MESSAGE_UNKNOWN},
 * which is not disposable.
 */
public enum MessageType {
    MESSAGE_UNKNOWN(-1),
    MESSAGE_CHAT(1),
    MESSAGE_NOTIFICATION_GROUP(2),
    MESSAGE_NOTIFICATION_NORMAL(3),
    MESSAGE_SYSTEM_NOTIFICATION(4),
    MESSAGE_MIXIN_CHAT(5),
    MESSAGE_OTHER(6),
    MESSAGE_AUDIO_NOTICE(7);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear scan over the constants. A number no constant has, such as 0, gives
     * MESSAGE_UNKNOWN.
     */
    public static MessageType valueOf(int type) {
        for (MessageType t : values()) {
            if (t.value == type) {
                return t;
            }
        }
        return MESSAGE_UNKNOWN;
    }

    public enum SubType {
        /**
         * Matches only the pair (-1, -1) and is the fallback for every unmatched pair. It is the
         * only constant built with disposable false.
         */
        MESSAGE_UNKNOWN(MessageType.MESSAGE_UNKNOWN, -1, false),

        /**
         * Subtype numbers repeat across parent types. For example, 1 is MESSAGE_CHAT_COMMON under
         * MESSAGE_CHAT and MESSAGE_MIXIN_CHAT_TEXT under MESSAGE_MIXIN_CHAT, so a lookup must
         * always give both numbers.
         */
        MESSAGE_CHAT_COMMON(MESSAGE_CHAT, 1),
        MESSAGE_CHAT_SHARE(MESSAGE_CHAT, 2),
        MESSAGE_CHAT_IMAGE(MESSAGE_CHAT, 3),
        MESSAGE_CHAT_AUDIO(MESSAGE_CHAT, 4),
        MESSAGE_CHAT_LOCATION(MESSAGE_CHAT, 5),
        MESSAGE_CHAT_AV_CHAT(MESSAGE_CHAT, 6),
        MESSAGE_CHAT_RICHTEXT(MESSAGE_CHAT, 7),
        MESSAGE_CHAT_VIBRATE(MESSAGE_CHAT, 8),
        MESSAGE_CHAT_CARD(MESSAGE_CHAT, 11),
        MESSAGE_CHAT_ONLINE_DOCUMENT(MESSAGE_CHAT, 16),
        MESSAGE_CHAT_RED_PACKET(MESSAGE_CHAT, 17),
        MESSAGE_CHAT_COCO_TASK(MESSAGE_CHAT, 18),
        MESSAGE_CHAT_BULLETIN(MESSAGE_CHAT, 22),
        MESSAGE_CHAT_MERGE(MESSAGE_CHAT, 26),
        MESSAGE_MEETING_CHAT_EVENT(MESSAGE_CHAT, 40),
        MESSAGE_CHAT_NON_TRACE_TEXT(MESSAGE_CHAT, 50),
        MESSAGE_CHAT_NON_TRACE_IMAGE(MESSAGE_CHAT, 51),
        MESSAGE_CHAT_NON_TRACE_STICKER(MESSAGE_CHAT, 52),
        MESSAGE_CHAT_VIDEO(MESSAGE_CHAT, 71),
        MESSAGE_CHAT_TOMAN(MESSAGE_CHAT, 334),

        MESSAGE_MIXIN_CHAT_TEXT(MESSAGE_MIXIN_CHAT, 1),
        MESSAGE_MIXIN_CHAT_IMAGE(MESSAGE_MIXIN_CHAT, 3),
        MESSAGE_MIXIN_CHAT_VOICE(MESSAGE_MIXIN_CHAT, 4),
        MESSAGE_MIXIN_CHAT_IMG_FILE(MESSAGE_MIXIN_CHAT, 7),
        MESSAGE_MIXIN_CHAT_STICKER(MESSAGE_MIXIN_CHAT, 9),
        MESSAGE_MIXIN_CHAT_VIDEO(MESSAGE_MIXIN_CHAT, 71),

        MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED(MESSAGE_NOTIFICATION_GROUP, 1),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED(MESSAGE_NOTIFICATION_GROUP, 2),
        MESSAGE_NOTIFICATION_GROUP_DISMISSED(MESSAGE_NOTIFICATION_GROUP, 3),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_LEFT(MESSAGE_NOTIFICATION_GROUP, 4),
        MESSAGE_NOTIFICATION_GROUP_OWNER_TRANSFERRED(MESSAGE_NOTIFICATION_GROUP, 5),
        MESSAGE_NOTIFICATION_GROUP_MANAGERS_CHANGED(MESSAGE_NOTIFICATION_GROUP, 6),
        MESSAGE_NOTIFICATION_GROUP_UPDATED(MESSAGE_NOTIFICATION_GROUP, 7),
        MESSAGE_NOTIFICATION_GROUP_BULLETIN(MESSAGE_NOTIFICATION_GROUP, 13),

        MESSAGE_NOTIFICATION_NORMAL_READ(MESSAGE_NOTIFICATION_NORMAL, 1),
        MESSAGE_NOTIFICATION_NORMAL_RECALL(MESSAGE_NOTIFICATION_NORMAL, 2),
        MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE(MESSAGE_NOTIFICATION_NORMAL, 3),
        MESSAGE_NOTIFICATION_NORMAL_MIXIN_READ(MESSAGE_NOTIFICATION_NORMAL, 4),
        MESSAGE_NOTIFICATION_NORMAL_SCREENSHOT(MESSAGE_NOTIFICATION_NORMAL, 5),
        MESSAGE_NOTIFICATION_NORMAL_INPUTTING(MESSAGE_NOTIFICATION_NORMAL, 6),

        MESSAGE_SYSTEM_NOTIFICATION_VIDEO_MEETING_STARTED(MESSAGE_SYSTEM_NOTIFICATION, 1),
        MESSAGE_SYSTEM_NOTIFICATION_VIDEO_MEETING_END(MESSAGE_SYSTEM_NOTIFICATION, 2),

        MESSAGE_OTHER_AUDIO_CALL(MESSAGE_OTHER, 1),

        /**
         * Despite the name, this constant's parent is MESSAGE_AUDIO_NOTICE (7), so it matches type
         * 7, not type 4.
         */
        MESSAGE_SYSTEM_NOTIFICATION_AUDIO_STRONG(MESSAGE_AUDIO_NOTICE, 1),
        MESSAGE_REMOVE_NOTIFICATION_AUDIO_STRONG(MESSAGE_AUDIO_NOTICE, 2);

        private final MessageType type;
        private final int value;
        private final boolean disposable;

        /**
         * Every constant except MESSAGE_UNKNOWN uses this constructor, so all known kinds are
         * disposable.
         */
        SubType(MessageType type, int value) {
            this(type, value, true);
        }

        SubType(MessageType type, int value, boolean disposable) {
            this.type = type;
            this.value = value;
            this.disposable = disposable;
        }

        public MessageType getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Whether the client knows how to handle messages of this kind.
         */
        public boolean isDisposable() {
            return disposable;
        }

        /**
         * Example: (1, 5) gives MESSAGE_CHAT_LOCATION, (2, 5) gives
         * MESSAGE_NOTIFICATION_GROUP_OWNER_TRANSFERRED, and (1, 9) has no match and gives
         * MESSAGE_UNKNOWN.
         */
        public static SubType valueOf(int type, int subType) {
            for (SubType t : values()) {
                if (t.type.value == type && t.value == subType) {
                    return t;
                }
            }
            return MESSAGE_UNKNOWN;
        }
    }
}
