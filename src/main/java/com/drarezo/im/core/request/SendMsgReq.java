/*
 * Turns an IMMessage into the "sendMsg" request of the "talk" service. The constructor sets cid
 * and sid and takes the sq from its caller rather than from SqGenerator. build then copies the
 * message into a SendMsg and wraps it in Data, so the payload sits under "msg". Along the way it
 * picks the app-key fields by session type, maps the session id through getOriginalSid, and turns
 * JSON-bearing strings into JsonElements or String arrays, so they are sent as nested JSON rather
 * than quoted text.
 */
package com.drarezo.im.core.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;

import app.core.sdk.internal.manager.ImLogger;
import app.core.chat.session.sid.SidManager2;

public class SendMsgReq extends BaseInfo<SendMsgReq.Data> {


    /**
     * build runs last, after cid, sid and sq are in place, and ends by calling setData.
     */
    public SendMsgReq(IMMessage message, int sq) {
        setCid("sendMsg");
        setSid("talk");
        setSq(sq);
        build(message);
    }

    private void build(IMMessage message) {
        Data data = new Data();
        SendMsg msg = new SendMsg();
        // For a CONTACT session, fApp and app_key are set only when the message's app_key is
        // non-empty and differs from both its fApp and the client key. Example: with client key A,
        // fApp A and app_key B, the result is fApp A and app_key B; with app_key A, neither is
        // set. Every other session type sends fApp as the client key and no app_key.
        switch (SidManager2.getInstance().getType(message.getSId())) {
            case CONTACT:
                String fAppkey = message.getfApp();
                String appkey = message.getApp_key();
                if (!ImTextUtils.isEmpty(appkey) && !ImTextUtils.equals(fAppkey, appkey) && !ImTextUtils.equals(MIMClient.getAppKey(), appkey)) {
                    msg.fApp = MIMClient.getAppKey();
                    msg.app_key = appkey;
                }
                break;
            default:
                msg.fApp = MIMClient.getAppKey();
                break;
        }


        // The sid sent is the one returned by getOriginalSid, not the message's stored sId.
        msg.sId = SidManager2.getInstance().getOriginalSid(message.getSId());
        msg.scene = message.getScene();
        msg.fId = message.getFId();
        msg.fName = message.getFName();
        msg.toId = message.getToId();
        msg.forwardId = message.getForwardId();
        msg.type = message.getType();
        msg.subType = message.getSubType();
        try {
            // An empty body leaves body unset. Listed text subtypes of chat and mixin-chat
            // messages go as the raw string; every other body is parsed, so Gson writes it as
            // nested JSON. Any exception in this block, including a parse failure, is logged and
            // leaves body unset.
            if (!ImTextUtils.isEmpty(message.getBody())) {
                if (message.getMessageType() == MessageType.MESSAGE_CHAT || message.getMessageType() == MessageType.MESSAGE_MIXIN_CHAT) {
                    switch (message.getMessageSubType()) {
                        case MESSAGE_CHAT_TOMAN:
                        case MESSAGE_CHAT_COMMON:
                        case MESSAGE_CHAT_NON_TRACE_TEXT:
                        case MESSAGE_MIXIN_CHAT_TEXT:
                        case MESSAGE_CHAT_BULLETIN:
                            msg.body = message.getBody();
                            break;
                        default:
                            JsonParser parser = new JsonParser();
                            JsonElement je = parser.parse(message.getBody());
                            msg.body = je;
                            break;
                    }
                } else {
                    JsonParser parser = new JsonParser();
                    JsonElement je = parser.parse(message.getBody());
                    msg.body = je;
                }
            }
        } catch (Exception e) {
            ImLogger.getInstance().error(e);
        }

        msg.setting = message.getSetting();

        // Push content goes as nested JSON when it parses. If parsing throws, the raw string is
        // sent instead, so push ends up holding either a JsonElement or a String.
        if (!ImTextUtils.isEmpty(message.getPush())) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement je = parser.parse(message.getPush());
                msg.push = je;
            }catch (Throwable e){
                //这里是com.google.gson.JsonSyntaxException:java.io.IOException
                msg.push = message.getPush();
            }

        }

        msg.timestamp = message.getTimestamp();
        msg.msgLocalSeq = message.getMsgLocalSeq();
        // These four strings hold JSON arrays decoded to String[]. The decoding is not inside a
        // try, so an exception from Gson here propagates out of the constructor.
        if (!ImTextUtils.isEmpty(message.getAtIds()))
            msg.atIds = new Gson().fromJson(message.getAtIds(), String[].class);
        if (!ImTextUtils.isEmpty(message.getAtAppkeys()))
            msg.atAppkeys = new Gson().fromJson(message.getAtAppkeys(), String[].class);
        if (!ImTextUtils.isEmpty(message.getReadIds()))
            msg.readIds = new Gson().fromJson(message.getReadIds(), String[].class);
        if (!ImTextUtils.isEmpty(message.getReadAppkeys()))
            msg.readAppkeys = new Gson().fromJson(message.getReadAppkeys(), String[].class);

        if(!ImTextUtils.isEmpty(message.getPushsound())){
            msg.pushsound = message.getPushsound();
        }
        // Handled like push: parsed JSON when possible, otherwise the raw text.
        if (!ImTextUtils.isEmpty(message.getPushMultiLang())) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement je = parser.parse(message.getPushMultiLang());
                msg.pushMultiLang = je;
            }catch (Throwable e){
                //这里是com.google.gson.JsonSyntaxException:java.io.IOException
                msg.pushMultiLang = message.getPushMultiLang();
            }

        }

        // Wrapping in Data puts every field under "msg" in the request's data.
        data.msg = msg;
        setData(data);
    }

    public static class Data {
        @SerializedName("msg")
        public SendMsg msg;
    }

    public static class SendMsg {
        @SerializedName("scene")
        public String scene;

        @SerializedName("sId")
        public String sId;

        @SerializedName("fId")
        public String fId;

        @SerializedName("fName")
        public String fName;

        @SerializedName("toId")
        public String toId;

        @SerializedName("type")
        public int type;

        @SerializedName("subType")
        public int subType;

        /**
         * Holds either the raw String or a parsed JsonElement, as chosen in build.
         */
        @SerializedName("body")
        public Object body;

        @SerializedName("setting")
        public String setting;

        @SerializedName("push")
        public Object push;

        @SerializedName("pushsound")
        public String pushsound;

        @SerializedName("timestamp")
        public long timestamp;

        @SerializedName("msgLocalSeq")
        public String msgLocalSeq;

        @SerializedName("mid")
        public String mid;

        @SerializedName("atIds")
        public String[] atIds;

        @SerializedName("atAppkeys")
        public String[] atAppkeys;

        @SerializedName("forwardId")
        public String forwardId;

        @SerializedName("fApp")
        public String fApp;

        @SerializedName("app_key")
        public String app_key;

        @SerializedName("readIds")
        public String[] readIds;

        @SerializedName("readAppkeys")
        public String[] readAppkeys;
        @SerializedName("pushMultiLang")
        public Object pushMultiLang;
    }
}
