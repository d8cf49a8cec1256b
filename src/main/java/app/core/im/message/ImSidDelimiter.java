package app.core.im.message;

/**
 * How session ids are built: a one-to-one chat is "uidA|uidB" (the two uids sorted), a
 * burn-after-reading (MiXin) chat the same with the MiXin prefix, a team chat the team id.
 */
public final class ImSidDelimiter {

    public static final String CHAT = "|";
    private static final String MIXIN = "mixin:";

    private ImSidDelimiter() {
    }

    public static String getMiXinDelimiter() {
        return MIXIN;
    }
}
