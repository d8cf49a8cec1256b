/*
 * Holds one message's fields, written to and read from JSON through one shared Gson instance, and
 * adds a few derived views. getId picks the server id or the local one, getMillisTimestamp joins
 * the two timestamp fields into milliseconds, and getBodyElement parses the body JSON into an
 * Element subclass chosen by the (type, subType) pair that MessageType resolves. serial() parses
 * the body once and keeps the element in a transient field, and getBodyElement returns it from
 * then on. The tags and the element are transient, so Java serialization and the Gson output leave
 * them out.
 */
package com.drarezo.im.api.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.im.biz.model.ElementOnlineDoc;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.drarezo.util.AllToStringTypeAdapter;

import java.io.Serializable;

/**
 * One IM message, as received from the server, stored in the Message table and shown in a chat.
 * The sId is the local session id (see SidManager2.createUniqueSid), fId the sender, toId the
 * peer or the team. Times are milliseconds once the message is parsed (see
 * {@link #getMillisTimestamp()}).
 */
public class IMMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Delivery states of the msgDeliveryState column.
     */
    public enum DeliveryState {
        MSG_SENDING(0),
        MSG_SEND_SUCCESS(1),
        MSG_SEND_FAILED(2),
        MSG_RECALL(3);

        /**
         * The number stored in the msgDeliveryState column. isRecalled compares the column against
         * MSG_RECALL's value, 3.
         */
        private final int state;

        DeliveryState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /** Local row id in the Message table (0 until stored). */
    private long rowId;
    private String mid;
    private String msgLocalSeq;
    private String sId;
    private String fId;
    private String fName;
    private String toId;
    private int type;
    private int subType;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String body;
    private String scene;
    private String setting;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String push;
    private String pushsound;
    private String pushMultiLang;
    private long timestamp;
    private long timestamp_u;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String atIds;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String atAppkeys;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String readIds;
    @JsonAdapter(AllToStringTypeAdapter.class)
    private String readAppkeys;
    private String forwardId;
    private String fApp;
    private String app_key;
    private String remoteExt;
    private String localExt;
    private int msgDeliveryState;
    private int isLocalRead;
    /**
     * The class has an implicit no-arg constructor, and Gson uses it. So a message parsed from
     * JSON that lacks "visible" keeps 1 here instead of Java's default 0.
     */
    private int visible = 1;
    private int isAtMe;
    private int msgIsDeleted;
    private boolean offline;

    /**
     * Created on the first setTag, so getTag returns null until then. Being transient, tags are
     * lost when the message is serialized.
     */
    private transient SparseArray<Object> tags;
    /**
     * Set only by serial(). Being transient, it is null again after deserialization until serial()
     * runs once more.
     */
    private transient Element bodyElement;

    public static Gson getGson() {
        return GSON;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * The message's identity: the server mid, or the local sequence of a message not yet
     * acknowledged by the server.
     */
    public String getId() {
        // Both a null mid and an empty one fall back to msgLocalSeq. So a message keeps one usable
        // id before the server answers and switches to mid once it is set.
        return TextUtils.isEmpty(mid) ? msgLocalSeq : mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsgLocalSeq() {
        return msgLocalSeq;
    }

    public void setMsgLocalSeq(String msgLocalSeq) {
        this.msgLocalSeq = msgLocalSeq;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * A type number no constant matches gives MESSAGE_UNKNOWN, never null.
     */
    public MessageType getMessageType() {
        return MessageType.valueOf(type);
    }

    /**
     * The pair is resolved together, so the same subType under two types gives two different
     * constants. An unknown pair gives SubType.MESSAGE_UNKNOWN.
     */
    public MessageType.SubType getMessageSubType() {
        return MessageType.SubType.valueOf(type, subType);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getPushsound() {
        return pushsound;
    }

    public void setPushsound(String pushsound) {
        this.pushsound = pushsound;
    }

    public String getPushMultiLang() {
        return pushMultiLang;
    }

    public void setPushMultiLang(String pushMultiLang) {
        this.pushMultiLang = pushMultiLang;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp_u() {
        return timestamp_u;
    }

    public void setTimestamp_u(long timestamp_u) {
        this.timestamp_u = timestamp_u;
    }

    /**
     * The server sends seconds in timestamp and the microseconds within that second in
     * timestamp_u; a timestamp already in milliseconds is returned as it is.
     */
    public long getMillisTimestamp() {
        // Values below this bound are taken as seconds with a separate microsecond part. Values at
        // or above it are returned unchanged as milliseconds.
        if (timestamp < 100_000_000_000L) {
            // Example: timestamp 1000 and timestamp_u 2500 give 1000*1000 + 2500/1000 = 1,000,002
            // ms. The integer division drops the sub-millisecond rest.
            return timestamp * 1000 + timestamp_u / 1000;
        }
        return timestamp;
    }

    public String getAtIds() {
        return atIds;
    }

    public void setAtIds(String atIds) {
        this.atIds = atIds;
    }

    public String getAtAppkeys() {
        return atAppkeys;
    }

    public void setAtAppkeys(String atAppkeys) {
        this.atAppkeys = atAppkeys;
    }

    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public String getReadAppkeys() {
        return readAppkeys;
    }

    public void setReadAppkeys(String readAppkeys) {
        this.readAppkeys = readAppkeys;
    }

    public String getForwardId() {
        return forwardId;
    }

    public void setForwardId(String forwardId) {
        this.forwardId = forwardId;
    }

    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public String getLocalExt() {
        return localExt;
    }

    public void setLocalExt(String localExt) {
        this.localExt = localExt;
    }

    /**
     * Stores one value in the localExt JSON object of this message.
     */
    public void setLocalExtValue(String key, String value) {
        JsonObject ext;
        try {
            // getAsJsonObject throws if localExt is valid JSON but not an object, for example an
            // array. Like a parse failure, that lands in the catch below.
            ext = TextUtils.isEmpty(localExt) ? new JsonObject() : JsonParser.parseString(localExt).getAsJsonObject();
        } catch (RuntimeException e) {
            // Unreadable content is dropped: the result then holds only the new key.
            ext = new JsonObject();
        }
        // Example: localExt {"a":"1"} with setLocalExtValue("b","2") becomes {"a":"1","b":"2"}. An
        // existing key is overwritten.
        ext.addProperty(key, value);
        localExt = ext.toString();
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }

    public int getIsLocalRead() {
        return isLocalRead;
    }

    public void setIsLocalRead(int isLocalRead) {
        this.isLocalRead = isLocalRead;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public int getMsgIsDeleted() {
        return msgIsDeleted;
    }

    public void setMsgIsDeleted(int msgIsDeleted) {
        this.msgIsDeleted = msgIsDeleted;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Whether the signed-in user sent this message.
     */
    public boolean isSender() {
        // The isEmpty check keeps a message without a sender from ever counting as sent by the
        // user, even when the username is empty too.
        return !TextUtils.isEmpty(fId) && TextUtils.equals(fId, MIMClient.getUsername());
    }

    public Object getTag(int key) {
        return tags == null ? null : tags.get(key);
    }

    public void setTag(int key, Object tag) {
        if (tags == null) {
            tags = new SparseArray<>();
        }
        tags.put(key, tag);
    }

    @Override
    public String toString() {
        // Uses the shared Gson, so the transient tags and bodyElement are left out of the text.
        return GSON.toJson(this);
    }

    /**
     * The body as the element its kind carries (a location, a share, a card, an
     * online document), or null for other
     * kinds and for a body that does not parse.
     */
    public Element getBodyElement() {
        // Returns the element kept by serial(). Without it, each call parses the body anew and
        // keeps nothing.
        if (bodyElement != null) {
            return bodyElement;
        }
        Class<? extends Element> type;
        // getMessageSubType never returns null, so the switch cannot fail on it. Unknown kinds
        // reach the default branch.
        switch (getMessageSubType()) {
            case MESSAGE_CHAT_LOCATION:
                type = ElementLocation.class;
                break;
            case MESSAGE_CHAT_SHARE:
                type = ElementShareInfo.class;
                break;
            case MESSAGE_CHAT_CARD:
                type = ElementMsgCard.class;
                break;
            case MESSAGE_CHAT_ONLINE_DOCUMENT:
                type = ElementOnlineDoc.class;
                break;
            default:
                return null;
        }
        try {
            // Gson returns null for a null body. A malformed body throws a RuntimeException, which
            // the catch below turns into null.
            return GSON.fromJson(body, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isRecalled() {
        // Recall is tracked as a delivery state, so a recalled message no longer shows a send
        // state.
        return msgDeliveryState == DeliveryState.MSG_RECALL.getState();
    }

    /**
     * Whether the message belongs to the file transfer session (the user's own devices).
     */
    public boolean isPcMessage() {
        return app.core.chat.session.sid.SidManager2.getInstance().getType(sId) == com.drarezo.im.api.type.SidType.FILE_TRANSFER;
    }

    /**
     * Parses the body once and keeps its element (see getBodyElement).
     */
    public void serial() {
        // Clearing first is needed: otherwise getBodyElement would return the old element and
        // never reparse a body changed since the last call.
        bodyElement = null;
        bodyElement = getBodyElement();
    }
}
