package app.core.chat.session.sid;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.SidType;

import java.util.Locale;

import app.core.im.message.ImSidDelimiter;

/**
 * Session ids (see ImSidDelimiter): builds them, tells their kind and the peer they name. A chat
 * with a user of another app gets that app's key after '#' (createUniqueSid), which
 * getOriginalSid takes off again before the sid goes to the server.
 */
public final class SidManager2 {

    private static final String APP_SEPARATOR = "#";
    private static final SidManager2 INSTANCE = new SidManager2();

    public static SidManager2 getInstance() {
        return INSTANCE;
    }

    public String getChatSid(String uid, String peer) {
        return uid.compareTo(peer) <= 0 ? uid + ImSidDelimiter.CHAT + peer : peer + ImSidDelimiter.CHAT + uid;
    }

    public String getMiXinChatSid(String uid, String peer) {
        return ImSidDelimiter.getMiXinDelimiter() + getChatSid(uid, peer);
    }

    /**
     * The local sid of a message: the server's sid, plus the other app's key when the message
     * comes from or goes to another app.
     */
    public String createUniqueSid(String sid, String fApp, String appKey) {
        if (TextUtils.isEmpty(sid) || sid.contains(APP_SEPARATOR)) {
            return sid;
        }
        String mine = MIMClient.getAppKey();
        String other = !TextUtils.isEmpty(fApp) && !TextUtils.equals(fApp, mine) ? fApp
                : !TextUtils.isEmpty(appKey) && !TextUtils.equals(appKey, mine) ? appKey : null;
        return other == null ? sid : sid + APP_SEPARATOR + other;
    }

    public String getOriginalSid(String sid) {
        if (sid == null) {
            return null;
        }
        int i = sid.indexOf(APP_SEPARATOR);
        return i < 0 ? sid : sid.substring(0, i);
    }

    public SidType getType(String sid) {
        String s = bare(sid);
        if (s == null || !s.contains(ImSidDelimiter.CHAT)) {
            return SidType.GROUPCHAT;
        }
        String[] uids = s.split(java.util.regex.Pattern.quote(ImSidDelimiter.CHAT));
        return uids.length == 2 && uids[0].equals(uids[1]) ? SidType.FILE_TRANSFER : SidType.CONTACT;
    }

    /**
     * The peer of a one-to-one sid (the uid that is not the signed-in user's).
     */
    public String getToId(String sid, String delimiter) {
        String s = bare(sid);
        if (s == null || !s.contains(delimiter)) {
            return s;
        }
        String[] uids = s.split(java.util.regex.Pattern.quote(delimiter));
        if (uids.length < 2) {
            return uids.length == 1 ? uids[0] : s;
        }
        return TextUtils.equals(uids[0], MIMClient.getUsername()) ? uids[1] : uids[0];
    }

    /**
     * The app key the server keeps the session under: the other app's for a chat with a user of
     * another app (after '#'), else the signed-in user's.
     */
    public String getRoamSessionAppkey(String sid) {
        int i = sid == null ? -1 : sid.indexOf(APP_SEPARATOR);
        return i < 0 ? MIMClient.getAppKey() : sid.substring(i + 1);
    }

    private String bare(String sid) {
        String s = getOriginalSid(sid);
        String mixin = ImSidDelimiter.getMiXinDelimiter();
        if (s != null && s.toLowerCase(Locale.getDefault()).startsWith(mixin)) {
            s = s.substring(mixin.length());
        }
        return s;
    }
}
