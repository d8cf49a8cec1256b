package app.core.im.client.chat;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.MiXinManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.RecallMsg;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.core.request.SendMsgReq;
import com.drarezo.im.network.ImResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.core.chat.session.sid.SidManager2;
import app.core.im.message.ImSidDelimiter;
import app.core.im.util.JsonFields;
import app.core.sdk.internal.manager.SqGenerator;
import app.data.manager.MessageDao;
import app.data.manager.RecallMsgDao;
import app.message.ImConnect;
import app.message.ListenerRegistry;

/**
 * Sends on the chat socket: raw frames, messages (stored first, then updated with the server's
 * mid and time), and read notices.
 */
public final class ChatManagerProvider {

    private static final ChatManagerProvider INSTANCE = new ChatManagerProvider();

    public static ChatManagerProvider instance() {
        return INSTANCE;
    }

    public boolean sendBytes(byte[] frame) {
        return ImConnect.getInstance().send(frame);
    }

    /**
     * Sends a message of the signed-in user and waits for the server's answer. A visible message
     * is stored and shown in its session first. Returns true when the server took it.
     */
    public boolean send(IMMessage message) {
        message.setFId(MIMClient.getUsername());
        if (TextUtils.isEmpty(message.getfApp())) {
            message.setfApp(MIMClient.getAppKey());
        }
        message.setMsgLocalSeq(UUID.randomUUID().toString());
        message.setTimestamp(System.currentTimeMillis());
        message.setIsLocalRead(1);
        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
        boolean stored = message.getVisible() == 1;
        if (stored) {
            MessageDao.getInstance().createLocal(message);
            ImSessionCore.getInstance().updateSessions(Collections.singletonList(message), null, false).commit();
        }
        ImResponse answer = ImConnect.getInstance().request(new SendMsgReq(message, SqGenerator.getInstance().generateSq()));
        boolean ok = answer != null && answer.isSuccess();
        if (ok && answer.getData() != null) {
            message.setMid(JsonFields.getString(answer.getData(), "mid"));
            long ts = JsonFields.getLong(answer.getData(), "timestamp");
            if (ts > 0) {
                message.setTimestamp(ts);
            }
        }
        message.setMsgDeliveryState((ok ? IMMessage.DeliveryState.MSG_SEND_SUCCESS : IMMessage.DeliveryState.MSG_SEND_FAILED).getState());
        if (stored) {
            MessageDao.getInstance().updateSendResult(message.getMsgLocalSeq(), message.getMid(), message.getTimestamp(), message.getMsgDeliveryState());
        }
        return ok;
    }

    /**
     * The signed-in user read a received message: a burn-after-reading or non-trace message starts
     * its countdown, and the sender gets a read notice.
     */
    public void hasRead(IMMessage message, String name, String fApp) {
        if (message.isSender() || TextUtils.isEmpty(message.getMid())) {
            return;
        }
        MessageType.SubType subType = message.getMessageSubType();
        if (message.getMessageType() == MessageType.MESSAGE_MIXIN_CHAT) {
            MiXinManager.get().read(message);
        } else if (subType == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT
                || subType == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE
                || subType == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_STICKER) {
            NonTraceManager.get().read(message);
        } else {
            sendNotice(message, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_READ, name, fApp);
        }
        message.setIsLocalRead(1);
    }

    /**
     * Sends an invisible notice about message to its sender (and the user's other devices): body
     * {"mids":[mid]}.
     */
    public boolean sendNotice(IMMessage message, MessageType.SubType subType, String name, String fApp) {
        IMMessage notice = new IMMessage();
        notice.setSId(message.getSId());
        notice.setToId(message.isSender() ? message.getToId() : message.getFId());
        notice.setFName(name);
        notice.setfApp(fApp);
        notice.setApp_key(message.getfApp());
        notice.setType(subType.getType().getValue());
        notice.setSubType(subType.getValue());
        notice.setVisible(0);
        JsonObject body = new JsonObject();
        JsonArray mids = new JsonArray();
        mids.add(message.getMid());
        body.add("mids", mids);
        notice.setBody(body.toString());
        return send(notice);
    }

    /**
     * Tells the peer of a one-to-one chat that the signed-in user (name) is typing (an invisible
     * notice); other chats tell no one.
     */
    public boolean notifyInput(String sid, String name) {
        if (SidManager2.getInstance().getType(sid) != SidType.CONTACT) {
            return false;
        }
        MessageType.SubType subType = MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_INPUTTING;
        IMMessage notice = new IMMessage();
        notice.setSId(sid);
        notice.setToId(SidManager2.getInstance().getToId(sid, ImSidDelimiter.CHAT));
        notice.setFName(name);
        notice.setType(subType.getType().getValue());
        notice.setSubType(subType.getValue());
        notice.setVisible(0);
        notice.setBody(new JsonObject().toString());
        return send(notice);
    }

    /**
     * Recalls a message the signed-in user sent: its peers get a recall notice, and it leaves this
     * device (the MessageListeners hear of it at once). Returns true when the server took the
     * notice.
     */
    public boolean recall(IMMessage message, String name) {
        if (!message.isSender() || TextUtils.isEmpty(message.getMid())
                || !sendNotice(message, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_RECALL, name, message.getfApp())) {
            return false;
        }
        RecallMsgDao.getInstance().save(new RecallMsg(message.getMid(), System.currentTimeMillis()));
        MessageDao.getInstance().delete(message.getMid());
        List<IMMessage> recalled = Collections.singletonList(message);
        ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(l -> l.recall(recalled));
        return true;
    }
}
