package com.drarezo.im.api.model;

/**
 * A message of the server's history (roaming) as the search server answers it: the stored
 * message's fields plus the server-side ones (recalled, emotion reply). RoamDataUtils turns it into
 * a message as the client keeps it (local sid, read and delivery state, millisecond time).
 */
public class ImBizMessage extends IMMessage {

    private static final long serialVersionUID = 1L;

    private boolean emotionReply;
    private Boolean cancel;
    private int flags;
    private int msgIsRemoteRead;
    private String msgState;

    public boolean getEmotionReply() {
        return emotionReply;
    }

    /** Whether the sender recalled the message (null when the server does not say). */
    public Boolean isCancel() {
        return cancel;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setMsgIsRemoteRead(int msgIsRemoteRead) {
        this.msgIsRemoteRead = msgIsRemoteRead;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }
}
