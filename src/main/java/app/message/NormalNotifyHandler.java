/*
 * Works a batch in three steps: collect() folds notices into a map by mid, process() applies each
 * notice to MessageDao and RecallMsgDao at once and queues listener actions, and finish() posts
 * the queued actions in order and clears them. readSids grows across process() calls and finish()
 * does not clear it.
 */
package app.message;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.MiXinManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.RecallMsg;
import com.drarezo.im.api.type.MessageType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.data.manager.MessageDao;
import app.data.manager.RecallMsgDao;

/**
 * Handles the invisible notices of a batch (body {"mids":[...]}): read receipts, recalls, and the
 * read notices of non-trace and burn-after-reading messages. The listeners hear of them in
 * finish().
 */
public class NormalNotifyHandler {

    /**
     * Insertion-ordered and free of duplicates, so a session read twice in a batch is reported
     * once.
     */
    private final Set<String> readSids = new LinkedHashSet<>();
    private final List<ListenerRegistry.Action<MessageListener>> events = new ArrayList<>();

    /**
     * Keeps one notice per mid (a repeated delivery replaces the earlier one).
     */
    public void collect(LinkedHashMap<String, IMMessage> noticeMap, IMMessage message) {
        // A repeated mid keeps the position of its first notice in the map while taking the newer
        // value.
        noticeMap.put(message.getMid(), message);
    }

    /**
     * parsedMessages and messageIds are the messages parsed in the same batch, so a recall can
     * also pull them out of received and forStorage.
     */
    public void process(Collection<IMMessage> notices, List<IMMessage> parsedMessages, HashSet<String> messageIds,
                        List<IMMessage> received, List<IMMessage> forStorage) throws Exception {
        for (IMMessage notice : notices) {
            List<String> mids = mids(notice);
            switch (notice.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_NORMAL_READ:
                    read(notice, mids);
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_RECALL:
                    recall(notice, mids, parsedMessages, messageIds, received, forStorage);
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE:
                    NonTraceManager.get().handleReadResponse(notice);
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_MIXIN_READ:
                    MiXinManager.get().handleReadResponse(notice);
                    break;
                default:
                    events.add(l -> l.notify(notice));
                    break;
            }
        }
    }

    /**
     * Sessions read on another device of the signed-in user in this batch.
     */
    public Set<String> getReadSids() {
        return readSids;
    }

    public void finish() {
        for (ListenerRegistry.Action<MessageListener> event : events) {
            ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(event);
        }
        events.clear();
    }

    private void read(IMMessage notice, List<String> mids) {
        MessageDao dao = MessageDao.getInstance();
        // A read notice sent by the signed-in user means the user read those messages elsewhere;
        // otherwise the notice's sender is a reader of the user's own messages.
        if (notice.isSender()) {
            List<String> sids = new ArrayList<>();
            for (String mid : mids) {
                IMMessage m = dao.queryByMid(mid);
                // Only stored messages that are still unread are marked and counted; sids lists a
                // session once per such message, so it may repeat.
                if (m != null && m.getIsLocalRead() == 0) {
                    m.setIsLocalRead(1);
                    dao.createOrUpdateForNotify(m);
                    sids.add(m.getSId());
                    readSids.add(m.getSId());
                }
            }
            // The arrays are built now so the queued lambda keeps this notice's values; mineRead
            // gets every mid, including ones not found.
            String[] midArray = mids.toArray(new String[0]);
            String[] sidArray = sids.toArray(new String[0]);
            events.add(l -> l.mineRead(midArray, sidArray));
        } else {
            for (String mid : mids) {
                IMMessage m = dao.queryByMid(mid);
                if (m == null || !m.isSender()) {
                    continue;
                }
                JsonArray readers = array(m.getReadIds());
                // The reader's fId is appended once; e.g. readIds ["u1"] with fId u2 becomes
                // ["u1","u2"], while a second notice from u2 writes nothing but still queues
                // readStatusChange.
                if (!readers.contains(new com.google.gson.JsonPrimitive(notice.getFId()))) {
                    readers.add(notice.getFId());
                    m.setReadIds(readers.toString());
                    dao.createOrUpdateForNotify(m);
                }
                events.add(l -> l.readStatusChange(m));
            }
            String[] midArray = mids.toArray(new String[0]);
            events.add(l -> l.hasRead(midArray));
        }
    }

    private void recall(IMMessage notice, List<String> mids, List<IMMessage> parsedMessages, HashSet<String> messageIds,
                        List<IMMessage> received, List<IMMessage> forStorage) {
        List<IMMessage> recalled = new ArrayList<>();
        for (String mid : mids) {
            // The recall is recorded even when the message has not arrived yet, which lets
            // ExpiredMessageFilter drop it when it does arrive.
            RecallMsgDao.getInstance().save(new RecallMsg(mid, notice.getTimestamp()));
            IMMessage stored = MessageDao.getInstance().queryByMid(mid);
            if (stored != null) {
                MessageDao.getInstance().delete(mid);
                recalled.add(stored);
            }
            // The set check avoids scanning parsedMessages for mids not in this batch; a found
            // message is taken out of both outgoing lists and reported as recalled.
            if (messageIds.contains(mid)) {
                for (IMMessage m : parsedMessages) {
                    if (mid.equals(m.getMid())) {
                        received.remove(m);
                        forStorage.remove(m);
                        recalled.add(m);
                    }
                }
            }
        }
        if (!recalled.isEmpty()) {
            events.add(l -> l.recall(recalled));
        }
    }

    static List<String> mids(IMMessage notice) {
        List<String> mids = new ArrayList<>();
        try {
            JsonObject body = JsonParser.parseString(notice.getBody()).getAsJsonObject();
            // A body without mids makes getAsJsonArray return null and the loop throw, which is
            // caught below; if a later element fails, the mids read before it are kept.
            for (JsonElement e : body.getAsJsonArray("mids")) {
                mids.add(e.getAsString());
            }
        } catch (RuntimeException ignored) {
            // a notice without mids concerns no message
        }
        return mids;
    }

    /**
     * Null, empty or non-array readIds start a fresh array instead of failing.
     */
    private static JsonArray array(String json) {
        try {
            return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
