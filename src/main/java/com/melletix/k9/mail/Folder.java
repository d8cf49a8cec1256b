/*
 * An abstract remote folder that each store type implements. open takes OPEN_MODE_RW or
 * OPEN_MODE_RO, and getMode reports it. getMessages pages through the folder, while
 * areMoreMessagesAvailable tells whether a further page exists. fetch fills in, for messages
 * already listed, the items a FetchProfile names. Flag changes reach the server through setFlags,
 * while Message.setFlagInternal changes only the local copy.
 */
package com.melletix.k9.mail;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One folder of a remote store, with the operations the app runs on its messages.
 */
public abstract class Folder<T extends Message> {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    /**
     * Passed to create to say whether the new folder holds folders or messages.
     */
    public enum FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES
    }

    /**
     * Which part of the messages a search text is matched against.
     */
    public enum SearchCondition {
        TEXT, SUBJECT, FROM, TO
    }

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract boolean isOpen();

    public abstract int getMode();

    public abstract String getName();

    public abstract String getParent();

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadMessageCount() throws MessagingException;

    public abstract int getFlaggedMessageCount() throws MessagingException;

    public abstract int getUnreadFlaggedMessageCount() throws MessagingException;

    /**
     * The folder's unread count as the server tells it.
     */
    public abstract int getFolderUnread() throws MessagingException;

    public abstract T getMessage(String uid) throws MessagingException;

    /**
     * One page (0-based) of the folder's messages, newest first.
     */
    public abstract List<T> getMessages(int pageNo, int pageSize, Date earliestDate,
                                        MessageRetrievalListener<T> listener) throws MessagingException;

    /**
     * Takes the same page number and date limit as getMessages, to tell whether a page after
     * pageNo exists.
     */
    public abstract boolean areMoreMessagesAvailable(int pageNo, Date earliestDate)
            throws IOException, MessagingException;

    /**
     * Stores (or, for a sending folder, sends) the messages; answers old uid -> new uid where known.
     */
    public abstract Map<String, String> appendMessages(List<? extends Message> messages)
            throws MessagingException;

    /**
     * The default copies nothing and answers null, with no uid map; store types that copy override
     * it.
     */
    public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder)
            throws MessagingException {
        return null;
    }

    /**
     * Like copyMessages, the default moves nothing and answers null.
     */
    public Map<String, String> moveMessages(List<? extends Message> msgs, Folder folder)
            throws MessagingException {
        return null;
    }

    public abstract void delete(List<? extends Message> msgs, String trashFolderName)
            throws MessagingException;

    public abstract void fetch(List<T> messages, FetchProfile fetchProfile,
                               MessageRetrievalListener<T> listener) throws MessagingException;

    /**
     * Loads one part of a message, such as an attachment that Part.getServerExtra keys on the
     * server.
     */
    public abstract void fetchPart(Message message, Part part,
                                   MessageRetrievalListener<Message> listener) throws MessagingException;

    public abstract void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value)
            throws MessagingException;

    public abstract void setFlags(Set<Flag> flags, boolean value) throws MessagingException;

    public abstract String getUidFromMessageId(Message message) throws MessagingException;

    public abstract List<T> search(String queryString, SearchCondition condition,
                                   Set<Flag> requiredFlags, Set<Flag> forbiddenFlags)
            throws MessagingException;

    @Override
    public String toString() {
        // A folder prints as its name, so anything that calls toString on it shows the name.
        return getName();
    }
}
