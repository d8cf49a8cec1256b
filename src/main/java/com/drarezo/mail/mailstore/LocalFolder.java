package com.drarezo.mail.mailstore;

import com.drarezo.mail.MailSDK;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One folder of a LocalStore: its server unread count and the messages last read from it.
 */
public class LocalFolder {
    private final LocalStore store;
    private final String name;
    private int unreadMessageCount;
    private final Map<String, Message> messages = new LinkedHashMap<>();

    LocalFolder(LocalStore store, String name) {
        this.store = store;
        this.name = name;
    }

    /**
     * The attachments of an Exchange message read earlier (null when it was not read).
     */
    public static List<ExAttachment> getExAttachments(String uid) {
        ExMessage message = MailSDK.messageCache.get(uid);
        return message == null ? null : message.getAttachments();
    }

    public String getName() {
        return name;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public synchronized void storeMessages(List<? extends Message> list) {
        for (Message message : list) {
            messages.put(message.getUid(), message);
        }
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages.values());
    }

    synchronized void clearMessages() {
        messages.clear();
    }

    /**
     * The unread flagged messages held in any folder of the store (the flagged view's count).
     */
    public int getFlaggedFolderUnread() {
        int count = 0;
        for (LocalFolder folder : store.getFolders()) {
            for (Message message : folder.getMessages()) {
                if (message.isSet(Flag.FLAGGED) && !message.isSet(Flag.SEEN)) {
                    count++;
                }
            }
        }
        return count;
    }
}
