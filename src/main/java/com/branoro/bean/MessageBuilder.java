package com.branoro.bean;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.core.im.client.chat.ChatManagerProvider;

/**
 * Builds and sends the signed-in user's IM messages. notifyMsgBuilder(): a notice about messages
 * of one session (body {"mids": [...]}) to their other side, e.g. that a non-trace message was
 * read.
 */
public final class MessageBuilder {
    private final IMMessage message = new IMMessage();
    private final JsonArray mids = new JsonArray();

    private MessageBuilder() {
    }

    public static MessageBuilder notifyMsgBuilder() {
        return new MessageBuilder();
    }

    /**
     * The messages the notice is about; the first names its session and its receiver (the other
     * side of that message).
     */
    public MessageBuilder mids(IMMessage... messages) {
        for (IMMessage m : messages) {
            if (mids.size() == 0) {
                message.setSId(m.getSId());
                message.setToId(m.isSender() ? m.getToId() : m.getFId());
                message.setApp_key(m.isSender() ? m.getApp_key() : m.getfApp());
            }
            mids.add(m.getMid());
        }
        return this;
    }

    public MessageBuilder visible(boolean visible) {
        message.setVisible(visible ? 1 : 0);
        return this;
    }

    public MessageBuilder subType(MessageType.SubType subType) {
        message.setType(subType.getType().getValue());
        message.setSubType(subType.getValue());
        return this;
    }

    /**
     * Sends the message and waits for the server's answer (not on the main thread); true when the
     * server took it.
     */
    public boolean buildAndSend() {
        UserInfo user = MucSdk.curUserInfo();
        if (user != null) {
            message.setFName(user.getName());
        }
        JsonObject body = new JsonObject();
        body.add("mids", mids);
        message.setBody(body.toString());
        return ChatManagerProvider.instance().send(message);
    }
}
