/*
 * Merges a batch of received messages into session list entries in two steps. updateSessions only
 * captures the batch, and Update.commit folds each qualifying message into its session, taken from
 * the cache or built new. It then saves every touched session and tells all registered listeners
 * about them asynchronously. Messages are folded in list order, so a later message of the same sid
 * builds on the session that an earlier one in the batch produced. Only the first registered
 * SessionUpdateListener names the open session, filters messages and reworks sessions.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.listener.SessionUpdateListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.chat.session.sid.SidManager2;
import app.core.im.data.manager.CacheManager;
import app.core.im.message.ImSidDelimiter;
import app.message.ListenerRegistry;
import app.message.NormalNotifyHandler;

/**
 * Turns received messages into session list entries: each session's latest message and time, and
 * its unread count (received, visible, not yet read, and not the session the user has open).
 * A SessionUpdateListener, when registered, may refuse a message or rework the session.
 */
public final class ImSessionCore {

    private static final ImSessionCore INSTANCE = new ImSessionCore();

    public static ImSessionCore getInstance() {
        return INSTANCE;
    }

    /**
     * Prepares the session updates; commit() stores them and tells the listeners.
     */
    public Update updateSessions(List<IMMessage> messages, NormalNotifyHandler notifyHandler, boolean localeChanged) {
        return new Update(messages, notifyHandler, localeChanged);
    }

    public static final class Update {
        private final List<IMMessage> messages;
        private final NormalNotifyHandler notifyHandler;
        private final boolean localeChanged;

        Update(List<IMMessage> messages, NormalNotifyHandler notifyHandler, boolean localeChanged) {
            this.messages = messages;
            this.notifyHandler = notifyHandler;
            this.localeChanged = localeChanged;
        }

        public List<IMSession> commit() {
            List<SessionUpdateListener> listeners = new ArrayList<>();
            ListenerRegistry.getInstance().get(SessionUpdateListener.class).sync().forEach(listeners::add);
            // Only the first listener found is used here. With none registered, nothing is
            // filtered and no session counts as open, so every eligible unread received message
            // raises its count.
            SessionUpdateListener listener = listeners.isEmpty() ? null : listeners.get(0);
            String openSid = listener == null ? null : listener.openSessionSid();
            Map<String, IMSession> updated = new LinkedHashMap<>();
            for (IMMessage m : messages) {
                MessageType type = m.getMessageType();
                // Only visible (visible == 1) chat, MiXin chat and group-notification messages
                // touch the list; all others are skipped.
                if (m.getVisible() != 1 || (type != MessageType.MESSAGE_CHAT && type != MessageType.MESSAGE_MIXIN_CHAT
                        && type != MessageType.MESSAGE_NOTIFICATION_GROUP)) {
                    continue;
                }
                if (listener != null && !listener.updateAble(m)) {
                    continue;
                }
                // A sid already updated earlier in this batch continues from that result, because
                // the cache is not saved until after the loop.
                IMSession session = updated.get(m.getSId());
                if (session == null) {
                    session = CacheManager.getInstance().query(m.getSId());
                }
                IMSession.Builder b = session == null ? IMSession.builder().sid(m.getSId()) : session.newBuilder();
                if (SidManager2.getInstance().getType(m.getSId()) == SidType.GROUPCHAT) {
                    b.groupId(SidManager2.getInstance().getOriginalSid(m.getSId()));
                } else {
                    b.uid(SidManager2.getInstance().getToId(m.getSId(), ImSidDelimiter.CHAT));
                    if (!m.isSender() && m.getFName() != null) {
                        b.name(m.getFName());
                    }
                }
                long time = m.getMillisTimestamp();
                // The preview is replaced only by a message that is not older than the stored one.
                // For example, with last = 1000, a message at 900 leaves the preview but can still
                // raise the unread count.
                if (session == null || time >= session.getLast()) {
                    b.last(time).lastMessage(m.getMid(), m.getBody());
                }
                int unread = session == null ? 0 : session.getUnread();
                // For example, a session with unread 2 becomes 3 on an unread received message,
                // unless its sid is the open one, in which case it stays at 2.
                if (!m.isSender() && m.getIsLocalRead() == 0 && !m.getSId().equals(openSid)) {
                    unread++;
                }
                b.unread(unread).isShown(true);
                session = b.build();
                if (listener != null) {
                    session = localeChanged ? listener.updateOnLocaleChange(session, m) : listener.update(session, m);
                }
                updated.put(m.getSId(), session);
            }
            // Sids that the notify handler reports as read are zeroed after the loop, overriding
            // any count made above, even when they had no message in this batch.
            if (notifyHandler != null) {
                for (String sid : notifyHandler.getReadSids()) {
                    IMSession s = updated.containsKey(sid) ? updated.get(sid) : CacheManager.getInstance().query(sid);
                    if (s != null) {
                        updated.put(sid, s.newBuilder().unread(0).build());
                    }
                }
            }
            // The LinkedHashMap keeps first-update order for saving and for afterUpdate, which
            // fires only when at least one session changed.
            List<IMSession> list = new ArrayList<>(updated.values());
            for (IMSession s : list) {
                CacheManager.getInstance().save(s);
            }
            if (!list.isEmpty()) {
                ListenerRegistry.getInstance().get(SessionUpdateListener.class).async().forEach(l -> l.afterUpdate(list));
            }
            return list;
        }
    }
}
