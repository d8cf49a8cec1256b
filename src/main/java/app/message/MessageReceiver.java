/*
 * Takes server responses that carry chat messages, turns each JSON entry into an IMMessage and
 * drops it if it has no session id or any configured filter rejects it. The survivors are sorted
 * by timestamp and sorted by type into lists: messages for listeners and sessions, messages to
 * store, unhandled messages, and normal notifications keyed in a map. Type-specific handlers built
 * for each batch are finished after the loop. Stored messages are written before the server
 * acknowledgement built from the response's sq and tids is queued. Only after that are message
 * listeners notified, sessions updated and meeting start and end events sent.
 */
package app.message;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.CommonNoticeListener;
import com.drarezo.im.api.listener.MeetingChatListener;
import com.drarezo.im.api.listener.MeetingListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.network.ImResponse;
import com.drarezo.log.MLog;

import app.core.chat.session.sid.SidManager2;
import app.core.im.filter.MessageFilter;
import app.core.im.util.JsonFields;
import app.data.manager.LogRecorder;
import app.data.manager.MessageDao;
import app.data.manager.ReceiptQueue;
import app.filter.ConfigMessageFilter;
import app.filter.DefaultMessageFilter;
import app.filter.DuplicateMessageFilter;
import app.filter.ExpiredMessageFilter;
import app.filter.LoggingMessageFilter;
import app.filter.OffMsgFilter;
import app.filter.ReadStateFilter;
import app.filter.StoredMessageFilter;
import app.filter.SystemMessageFilter;
import app.sync.SyncBatch;
import app.util.Tracer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver {

    /**
     * Order matters: filterMessages stops at the first filter that returns true. A rejected
     * message never reaches the later filters, so, for example, the logging filter sees only
     * messages that the first four let through.
     */
    public MessageReceiver() {
        filters.add(new SystemMessageFilter());
        filters.add(new StoredMessageFilter());
        filters.add(new DefaultMessageFilter());
        filters.add(new ExpiredMessageFilter());
        filters.add(new LoggingMessageFilter());
        filters.add(new ReadStateFilter());
        filters.add(new DuplicateMessageFilter());
        filters.add(new ConfigMessageFilter());
        filters.add(new OffMsgFilter());
    }

    /**
     * volatile lets the double-checked lazy creation in getInstance hand other threads a fully
     * built receiver.
     */
    public static volatile MessageReceiver sInstance;

    public static MessageReceiver getInstance() {
        if (null == sInstance) {
            synchronized (MessageReceiver.class) {
                if (sInstance == null) {
                    sInstance = new MessageReceiver();
                }
            }
        }
        return sInstance;
    }

    /**
     * getFilters returns this same list, so filters added through it run after the built-in ones.
     */
    public final List<MessageFilter> filters = new ArrayList<>();

    public List<MessageFilter> getFilters() {
        return filters;
    }

    /**
     * A cid of "offMsg" marks an offline batch. A response with null data is ignored entirely and
     * no acknowledgement is sent. syncOffMsgDone fires only when an offline response has no msgs
     * array at all.
     */
    public void handleResponse(ImResponse response) throws SQLException {
        JsonObject data = response.getData();
        boolean isOffMsg = ImTextUtils.equals(response.getCid(), "offMsg");
        if (null != data) {
            JsonArray msgs = JsonFields.getJsonArray(data, "msgs");
            JsonArray tids = JsonFields.getJsonArray(data, "tids");
            handleReceivedMessages(msgs, tids, response.getSq(), isOffMsg);
            if (isOffMsg && msgs == null) {
                ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(MessageListener::syncOffMsgDone);
            }
        }
    }

    /**
     * received goes to listeners and session updates, forStorage goes to the database, unhandled
     * goes only to listeners' unhandled callback, and noticeMap collects normal notifications for
     * normalNotifyHandler to process after the loop.
     */
    private void handleReceivedMessages(JsonArray msgs, JsonArray tids, int sq, boolean isOffMsg) throws SQLException {
        Tracer.getInstance().i("Received msg");
        int size = 0;
        if (isOffMsg) {
            if (msgs != null) {
                size = msgs.size();
            }
            LogRecorder.getInstance().i("isOffMsg start ,count :" + size);
        }
        SyncBatch ack = buildSyncBatch(sq, tids);
        List<IMMessage> received = new ArrayList<>();
        List<IMMessage> unhandled = new ArrayList<>();
        List<IMMessage> forStorage = new ArrayList<>();
        LinkedHashMap<String, IMMessage> noticeMap = new LinkedHashMap<>();
        List<IMMessage> parsedMessages = new ArrayList<>();
        HashSet<String> messageIds = new HashSet<>();
        // messageIds collects the mids of every message that passed filtering;
        // normalNotifyHandler.process receives it together with the full sorted list.
        filterMessages(msgs, isOffMsg, parsedMessages, messageIds);
        sortByTimestamp(parsedMessages);
        AudioCallFilter audioCallFilter = new AudioCallFilter();
        GroupNotifyHandler groupNotifyHandler = new GroupNotifyHandler();
        NormalNotifyHandler normalNotifyHandler = new NormalNotifyHandler();
        for (IMMessage message : parsedMessages) {
            message.setOffline(isOffMsg);
            MessageType type = message.getMessageType();
            MessageType.SubType subType = message.getMessageSubType();
            // Messages of unknown type, with a subtype that is not disposable, or with an empty
            // mid are never stored or used in sessions; listeners only see them through unhandled.
            if (type == MessageType.MESSAGE_UNKNOWN || !subType.isDisposable() || ImTextUtils.isEmpty(message.getMid())) {
                unhandled.add(message);
                continue;
            }
            switch (message.getMessageType()) {
                case MESSAGE_CHAT:
                case MESSAGE_MIXIN_CHAT:
                    received.add(message);
                    // Audio/video chat messages are always passed to listeners, but HAS_REFUSE and
                    // HAS_ACCEPT operations are not stored. A body that is not valid JSON also
                    // leaves the message unstored.
                    if (message.getMessageSubType().equals(MessageType.SubType.MESSAGE_CHAT_AV_CHAT)) {
                        try {
                            JSONObject object = new JSONObject(message.getBody());
                            String op = object.optString("operation");
                            //被叫方接受时不入库
                            if (!TextUtils.equals(op, "HAS_REFUSE") && !TextUtils.equals(op, "HAS_ACCEPT")) {
                                forStorage.add(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (message.getMessageSubType().equals(MessageType.SubType.MESSAGE_MEETING_CHAT_EVENT)) {
                        handleMeetingChatEvent(message, forStorage, received);
                    } else {
                        forStorage.add(message);
                    }
                    break;
                // Other messages count only when the per-batch audio call filter accepts them;
                // rejected ones are dropped without reaching listeners.
                case MESSAGE_OTHER:
                    if (audioCallFilter.accept(message)) {
                        received.add(message);
                        forStorage.add(message);
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP:
                    groupNotifyHandler.handle(message, received, forStorage);
                    break;
                case MESSAGE_NOTIFICATION_NORMAL:
                    normalNotifyHandler.collect(noticeMap, message);
                    break;
                case MESSAGE_SYSTEM_NOTIFICATION:
                    // System notifications are stored as invisible and kept out of received, so
                    // they update no session; notifyMeetingStatus later scans them.
                    message.setVisible(0);
                    forStorage.add(message);
                    break;
                // Audio notices only reach CommonNoticeListener synchronously on this thread and
                // are neither stored nor passed on to message listeners. Types without a case here
                // are dropped.
                case MESSAGE_AUDIO_NOTICE:
                    if (message.getMessageSubType().equals(MessageType.SubType.MESSAGE_SYSTEM_NOTIFICATION_AUDIO_STRONG)) {
                        ListenerRegistry.getInstance().get(CommonNoticeListener.class).sync().forEach(commonNoticeListener ->
                                commonNoticeListener.receveNotice(message));
                    } else if (message.getMessageSubType().equals(MessageType.SubType.MESSAGE_REMOVE_NOTIFICATION_AUDIO_STRONG)) {
                        ListenerRegistry.getInstance().get(CommonNoticeListener.class).sync().forEach(commonNoticeListener ->
                                commonNoticeListener.removeNotice(message));
                    }
                    break;
            }
        }
        audioCallFilter.finish();
        groupNotifyHandler.finish();
        try {
            // A failure here is only logged, so storage, acknowledgement and notification still go
            // ahead for the rest of the batch.
            normalNotifyHandler.process(noticeMap.values(), parsedMessages, messageIds, received, forStorage);
        } catch (Exception e) {
            MLog.e(e);
        }

        // save to database
        if (!forStorage.isEmpty()) {
            // A storage failure is logged and the acknowledgement is still sent, so the server is
            // acked even for messages that were not saved.
            try {
                MessageDao.getInstance().createIfNotExists(forStorage);
            } catch (Exception e) {
                LogRecorder.getInstance().e(e);
            }
        }
        // then send ack
        ReceiptQueue.getInstance().add(ack);
        ReceiptQueue.getInstance().receipt();

        if (!received.isEmpty() || !unhandled.isEmpty()) {
            if (!received.isEmpty()) {
                ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(messageListener -> messageListener.received(received));
                // Sessions are updated with normalNotifyHandler before its finish call below.
                ImSessionCore.getInstance().updateSessions(received, normalNotifyHandler, false).commit();
            }
            if (!unhandled.isEmpty()) {
                ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(messageListener -> messageListener.unhandled(unhandled));
            }
        }
        normalNotifyHandler.finish();
        notifyMeetingStatus(forStorage);
        if (isOffMsg) {
            LogRecorder.getInstance().i("isOffMsg end");
        }
        Tracer.getInstance().d("Received msg");
    }

    /**
     * Status 10 creates a meeting chat: the message is stored and delivered. Any other status,
     * including a missing one, which optInt reads as 0, only overwrites the body of the stored
     * message whose mid is given in the body; the incoming message itself is neither stored nor
     * delivered. If that lookup or update throws, the error is logged and the status listener
     * below still fires.
     */
    private void handleMeetingChatEvent(IMMessage message, List<IMMessage> forStorage, List<IMMessage> received) {
        try {
            JSONObject jsonObject = new JSONObject(message.getBody());
            int status = jsonObject.optInt("status");
            String mid = jsonObject.optString("mid");
            if (status == 10) {
                received.add(message);
                forStorage.add(message);
                Log.e("target=", "create mid===" + mid);
                ListenerRegistry.getInstance().get(MeetingChatListener.class).async().forEach(meetingChatListener ->
                        meetingChatListener.onMeetingChatCreate(message));
            } else {
                try {
                    Log.e("target=", "update mid===" + mid);
                    IMMessage iMMessage = MessageDao.getInstance().queryByMid(mid);
                    iMMessage.setBody(message.getBody());
                    MessageDao.getInstance().createOrUpdateForNotify(iMMessage);
                } catch (Exception e) {
                    LogRecorder.getInstance().e(e);
                }
                if (status == 20) {
                    ListenerRegistry.getInstance().get(MeetingChatListener.class).async().forEach(meetingChatListener ->
                            meetingChatListener.onMeetingChatReceive(message));
                } else if (status == 30) {
                    ListenerRegistry.getInstance().get(MeetingChatListener.class).async().forEach(meetingChatListener ->
                            meetingChatListener.onMeetingChatRefuse(message));
                } else if (status == 40) {
                    ListenerRegistry.getInstance().get(MeetingChatListener.class).async().forEach(meetingChatListener ->
                            meetingChatListener.onMeetingChatTimeOut(message));
                } else if (status == 50) {
                    ListenerRegistry.getInstance().get(MeetingChatListener.class).async().forEach(meetingChatListener ->
                            meetingChatListener.onMeetingChatEnd(message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored system notifications with the video-meeting started or ended subtype reach
     * MeetingListener, and listeners run synchronously on this thread.
     */
    private void notifyMeetingStatus(List<IMMessage> forStorage) {
        if (forStorage == null || forStorage.isEmpty()) {
            return;
        }
        for (IMMessage message : forStorage) {
            if (message != null && message.getMessageType() == MessageType.MESSAGE_SYSTEM_NOTIFICATION) {
                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_SYSTEM_NOTIFICATION_VIDEO_MEETING_STARTED) {
                    ListenerRegistry.getInstance().get(MeetingListener.class).sync().forEach(meetingListener ->
                            meetingListener.start(message));
                } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_SYSTEM_NOTIFICATION_VIDEO_MEETING_END) {
                    ListenerRegistry.getInstance().get(MeetingListener.class).sync().forEach(meetingListener ->
                            meetingListener.end(message));
                }
            }
        }
    }

    /**
     * When tids is null the batch carries only the sequence number and setTids is never called.
     */
    private SyncBatch buildSyncBatch(int sq, JsonArray tids) {
        SyncBatch ack = new SyncBatch(sq);
        if (tids != null) {
            int tidCount = tids.size();
            List<String> tidList = new ArrayList<>(tidCount);
            for (int i = 0; i < tidCount; ++i) {
                tidList.add(JsonFields.getAsString(tids.get(i)));
            }
            ack.setTids(tidList);
        }
        return ack;
    }

    /**
     * Read state starts at 0 (unread) and may be overwritten by the audio/video chat and sender
     * rules below.
     */
    private IMMessage parseMessage(JsonObject element, boolean isOffMsg) {
        int messageType = JsonFields.getInt(element, "type");
        int messageSubType = JsonFields.getInt(element, "subType");
        IMMessage message = new IMMessage();
        message.setIsLocalRead(0);
        message.setOffline(isOffMsg);
        message.setBody(JsonFields.getString(element, "body"));
        message.setFId(JsonFields.getString(element, "fId"));
        message.setFName(JsonFields.getString(element, "fName"));
        message.setMid(JsonFields.getString(element, "mid"));
        message.setScene(JsonFields.getString(element, "scene"));
        message.setSetting(JsonFields.getString(element, "setting"));
        message.setSubType(messageSubType);
        message.setTimestamp(JsonFields.getLong(element, "timestamp"));
        message.setTimestamp_u(JsonFields.getLong(element, "timestamp_u"));
        // The raw timestamp is replaced by getMillisTimestamp once both raw timestamps are set, so
        // sorting uses that derived value.
        message.setTimestamp(message.getMillisTimestamp());
        message.setToId(JsonFields.getString(element, "toId"));
        message.setType(messageType);
        message.setPush(JsonFields.getString(element, "push"));
        message.setReadIds(JsonFields.getString(element, "readIds"));
        message.setReadAppkeys(JsonFields.getString(element, "readAppkeys"));
        message.setAtIds(JsonFields.getString(element, "atIds"));
        message.setAtAppkeys(JsonFields.getString(element, "atAppkeys"));
        // Every message parsed here is marked as successfully delivered.
        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
        message.setSId(JsonFields.getString(element, "sId"));
        String fApp = JsonFields.getString(element, "fApp");
        String appKey = JsonFields.getString(element, "app_key");
        // The sId set above is replaced by the value that SidManager2 builds from the raw sId,
        // fApp and app_key; filterMessages drops the message if this result is empty.
        message.setSId(SidManager2.getInstance().createUniqueSid(JsonFields.getString(element, "sId"), fApp, appKey));
        message.setfApp(fApp);
        message.setApp_key(appKey);
        message.setRemoteExt(JsonFields.getString(element, "remoteExt"));

        // For example, an incoming START is hidden and marked read, while an incoming CANCEL stays
        // visible and unread. If the body fails to parse, the message keeps its visible and unread
        // defaults.
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AV_CHAT) {
            MLog.d("receive av chat message");
            try {
                JSONObject o = new JSONObject(message.getBody());
                String operation = o.optString("operation");
                MLog.d("operation=" + operation);
                if (TextUtils.equals(operation, "START")
                        || TextUtils.equals(operation, "ACCEPT")
                        || TextUtils.equals(operation, "TRANSFORM")
                        || TextUtils.equals(operation, "HAS_REFUSE")
                        || TextUtils.equals(operation, "HAS_ACCEPT")) {
                    message.setVisible(0);
                }
                if (message.isSender() || (!TextUtils.equals(operation, "CANCEL") && !TextUtils.equals(operation, "NOTACCEPT"))) {
                    message.setIsLocalRead(1);
                } else {
                    message.setIsLocalRead(0);
                }
            } catch (Exception e) {

            }
        }


        // The user's own messages count as read, except the group member added, member removed and
        // group dismissed notifications. Voice messages from others get an "extra_audio_played"
        // flag of "0" in their local extension.
        if (message.isSender()) {
            switch (message.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                    message.setIsLocalRead(0);
                    break;
                default:
                    message.setIsLocalRead(1);
                    break;
            }
        } else {
            switch (message.getMessageSubType()) {
                case MESSAGE_CHAT_AUDIO:
                case MESSAGE_MIXIN_CHAT_VOICE:
                    message.setLocalExtValue("extra_audio_played", "0");
                    break;
            }
        }
        // The message is marked as mentioning the user only when the current MIMClient username is
        // one of the tokens in atIds.
        if (message.getAtIds() != null && containsId(message.getAtIds(), MIMClient.getUsername())) {
            message.setIsAtMe(1);
        }
        return message;
    }

    /**
     * Splits on whitespace, commas, square brackets and double quotes, so both a JSON array string
     * and a plain list work. For example, ["u1","u2"] yields "", "u1", "u2", and "u2" matches.
     */
    public static boolean containsId(String ids, String id) {
        for (String s : ids.split("[\\s,\\[\\]\"]+")) {
            if (TextUtils.equals(s, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages with an empty sId are skipped before any filter runs and without a log entry. A
     * message is kept only when every filter returns false.
     */
    private void filterMessages(JsonArray msgs, boolean isOffMsg, List<IMMessage> parsedMessages, Set<String> presentMids) {
        int size = msgs == null ? 0 : msgs.size();
        for (int i = 0; i < size; ++i) {
            IMMessage msg = parseMessage(msgs.get(i).getAsJsonObject(), isOffMsg);
            if (TextUtils.isEmpty(msg.getSId()))
                continue;
            boolean filtered = false;
            for (MessageFilter f : getFilters()) {
                filtered = f.filter(msg);
                if (filtered) {
                    LogRecorder.getInstance().i("message(mid:%s,type:%d,subType:%d) has been filtered", msg.getMid(), msg.getType(), msg.getSubType());
                    break;
                }
            }
            if (!filtered) {
                parsedMessages.add(msg);
                presentMids.add(msg.getMid());
            }
        }
    }

    /**
     * Sorts in ascending timestamp order. Collections.sort is stable, so messages with equal
     * timestamps keep the order they had in the response.
     */
    private void sortByTimestamp(List<IMMessage> messages) {
        if (null != messages && !messages.isEmpty()) {
            Collections.sort(messages, (lhs, rhs) -> {
                if (lhs.getTimestamp() - rhs.getTimestamp() > 0) {
                    return 1;
                }
                if (lhs.getTimestamp() - rhs.getTimestamp() < 0) {
                    return -1;
                }
                return 0;
            });
        }
    }
}
