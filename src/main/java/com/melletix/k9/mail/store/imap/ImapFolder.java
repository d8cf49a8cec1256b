/*
 * Exposes one IMAP mailbox through JavaMail as a Folder of MimeMessages keyed by numeric IMAP UID
 * strings. An open holds one connection from ImapStore.connect with the mailbox selected; most
 * operations reach it through opened(), which opens read-write when nothing is open. create,
 * exists and delete each use a separate short-lived connection instead (delete closes the open one
 * first). getMessages pages backwards from the newest message and records the page size
 * areMoreMessagesAvailable needs; JavaMail and I/O failures come out as the core
 * MessagingException.
 */
package com.melletix.k9.mail.store.imap;

import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessageRetrievalListener;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.JavaMailMessages;
import com.melletix.k9.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Flags;
import javax.mail.UIDFolder;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/**
 * One IMAP folder; messages are known by their IMAP UIDs. open() logs in and selects the folder,
 * every operation opens it when needed, close() logs out.
 */
public class ImapFolder extends Folder<MimeMessage> {
    private final ImapStore imapStore;
    private final String name;
    /**
     * The connection and selected mailbox of the current open; both are null when closed and are
     * set and cleared together by open and close.
     */
    private javax.mail.Store store;
    private javax.mail.Folder folder;
    /**
     * The mode of the last successful open; close does not reset it.
     */
    private int mode;
    /**
     * Page size of the last getMessages call, 0 until then; areMoreMessagesAvailable depends on
     * it.
     */
    private int lastPageSize;

    ImapFolder(ImapStore imapStore, String name) {
        this.imapStore = imapStore;
        this.name = name;
    }

    @Override
    public synchronized void open(int mode) throws MessagingException {
        // A folder already open in the requested mode is reused; any other state, including open
        // in the other mode, drops the connection and reconnects.
        if (isOpen() && this.mode == mode) {
            return;
        }
        close();
        store = imapStore.connect();
        try {
            folder = store.getFolder(name);
            // Core read-only mode maps to READ_ONLY; any other mode opens read-write.
            folder.open(mode == OPEN_MODE_RO ? javax.mail.Folder.READ_ONLY : javax.mail.Folder.READ_WRITE);
            this.mode = mode;
        } catch (javax.mail.MessagingException e) {
            // A failed select closes the new connection again, so no state with a store but no
            // open folder is kept.
            close();
            throw JavaMailMessages.toCoreException(e);
        }
    }

    /**
     * A folder already open keeps whatever mode it has; only a closed folder is opened, and then
     * read-write.
     */
    private javax.mail.Folder opened() throws MessagingException {
        if (!isOpen()) {
            open(OPEN_MODE_RW);
        }
        return folder;
    }

    @Override
    public synchronized void close() {
        try {
            if (folder != null && folder.isOpen()) {
                // Closing with true expunges messages flagged deleted on the server.
                folder.close(true);
            }
        } catch (javax.mail.MessagingException ignored) {
            // the connection is dropped either way
        } finally {
            // The finally block disconnects even when closing the mailbox failed.
            if (store != null) {
                closeQuietly(store);
            }
        }
        // Nulling both fields makes isOpen report false and the next opened() reconnect.
        folder = null;
        store = null;
    }

    @Override
    public boolean isOpen() {
        return folder != null && folder.isOpen();
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParent() {
        return null;
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        // Uses its own connection, closed in finally, so the folder's open state is unaffected.
        javax.mail.Store connection = imapStore.connect();
        try {
            javax.mail.Folder created = connection.getFolder(name);
            // Answers true when the mailbox already exists, without creating it; otherwise the
            // server's create result. HOLDS_FOLDERS maps to HOLDS_FOLDERS, any other type to
            // HOLDS_MESSAGES.
            return created.exists() || created.create(type == FolderType.HOLDS_FOLDERS
                    ? javax.mail.Folder.HOLDS_FOLDERS : javax.mail.Folder.HOLDS_MESSAGES);
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } finally {
            closeQuietly(connection);
        }
    }

    @Override
    public boolean exists() throws MessagingException {
        javax.mail.Store connection = imapStore.connect();
        try {
            return connection.getFolder(name).exists();
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } finally {
            closeQuietly(connection);
        }
    }

    @Override
    public void delete(boolean recurse) throws MessagingException {
        // This folder's own connection is closed first, so afterwards the folder is closed and the
        // next operation reconnects.
        close();
        javax.mail.Store connection = imapStore.connect();
        try {
            connection.getFolder(name).delete(recurse);
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } finally {
            closeQuietly(connection);
        }
    }

    @Override
    public int getMessageCount() throws MessagingException {
        try {
            return opened().getMessageCount();
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        try {
            return opened().getUnreadMessageCount();
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public int getFlaggedMessageCount() throws MessagingException {
        // Counted by a server search for the flagged flag instead of by fetching flags.
        return serverSearch(new FlagTerm(new Flags(Flags.Flag.FLAGGED), true)).length;
    }

    @Override
    public int getUnreadFlaggedMessageCount() throws MessagingException {
        // Flagged and not seen, both conditions in one search.
        return serverSearch(new AndTerm(new FlagTerm(new Flags(Flags.Flag.FLAGGED), true),
                new FlagTerm(new Flags(Flags.Flag.SEEN), false))).length;
    }

    @Override
    public int getFolderUnread() throws MessagingException {
        return getUnreadMessageCount();
    }

    @Override
    public MimeMessage getMessage(String uid) {
        // No server call: the message carries just the uid and this folder until fetch fills it.
        return new MimeMessage(uid, this);
    }

    @Override
    public List<MimeMessage> getMessages(int pageNo, int pageSize, Date earliestDate,
                                         MessageRetrievalListener<MimeMessage> listener) throws MessagingException {
        // Recorded before the server is touched, so even a failed call changes what
        // areMoreMessagesAvailable reports.
        lastPageSize = pageSize;
        try {
            javax.mail.Folder f = opened();
            // Pages count back from the newest sequence number. Example with 120 messages and
            // pageSize 50: page 0 reads 71..120, page 2 gives end 20 with start clamped to 1, page
            // 3 gives end -30 and an empty list.
            int end = f.getMessageCount() - pageNo * pageSize;
            List<MimeMessage> messages = new ArrayList<>();
            if (end < 1) {
                return messages;
            }
            int start = Math.max(1, end - pageSize + 1);
            javax.mail.Message[] found = f.getMessages(start, end);
            javax.mail.FetchProfile profile = new javax.mail.FetchProfile();
            // Envelope, flags and UID are fetched for the whole range in one request before the
            // loop reads them.
            profile.add(javax.mail.FetchProfile.Item.ENVELOPE);
            profile.add(javax.mail.FetchProfile.Item.FLAGS);
            profile.add(UIDFolder.FetchProfileItem.UID);
            f.fetch(found, profile);
            // Walks backwards so the list is newest first.
            for (int i = found.length - 1; i >= 0; i--) {
                // Messages sent before earliestDate are skipped; ones with no sent date are kept.
                if (earliestDate != null && found[i].getSentDate() != null && found[i].getSentDate().before(earliestDate)) {
                    continue;
                }
                String uid = String.valueOf(((UIDFolder) f).getUID(found[i]));
                if (listener != null) {
                    // The index is the count added so far and the total is the range size, so when
                    // messages are skipped the total exceeds the messages reported.
                    listener.messageStarted(uid, messages.size(), found.length);
                }
                MimeMessage message = JavaMailMessages.fromJavaMail(found[i], uid, this, false);
                messages.add(message);
                if (listener != null) {
                    listener.messageFinished(message, messages.size() - 1, found.length);
                }
            }
            return messages;
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } catch (IOException e) {
            throw new MessagingException("Unable to read messages", e);
        }
    }

    @Override
    public boolean areMoreMessagesAvailable(int pageNo, Date earliestDate) throws MessagingException {
        // Uses the page size of the last getMessages call and ignores earliestDate. Example with
        // 120 messages and page size 50: page 1 gives 120 > 100, true; page 2 gives 120 > 150,
        // false. Before any getMessages it is false.
        return lastPageSize > 0 && getMessageCount() > (pageNo + 1) * lastPageSize;
    }

    @Override
    public Map<String, String> appendMessages(List<? extends Message> messages) throws MessagingException {
        // All messages are converted before anything is uploaded, so a conversion failure appends
        // nothing.
        javax.mail.Message[] converted = new javax.mail.Message[messages.size()];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = JavaMailMessages.toJavaMail(imapStore.getSession(), messages.get(i));
        }
        try {
            opened().appendMessages(converted);
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
        // No map of new UIDs is built; callers get null.
        return null;
    }

    @Override
    public Map<String, String> copyMessages(List<? extends Message> msgs, Folder target) throws MessagingException {
        try {
            javax.mail.Folder f = opened();
            // The target is looked up by name on this folder's own connection; messages whose UIDs
            // are no longer on the server are left out by byUids.
            f.copyMessages(byUids(msgs), f.getStore().getFolder(target.getName()));
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
        return null;
    }

    @Override
    public Map<String, String> moveMessages(List<? extends Message> msgs, Folder target) throws MessagingException {
        // Copies, then sets DELETED, which in setFlags also expunges this folder.
        copyMessages(msgs, target);
        setFlags(msgs, java.util.EnumSet.of(Flag.DELETED), true);
        return null;
    }

    @Override
    public void delete(List<? extends Message> msgs, String trashFolderName) throws MessagingException {
        // With no trash, or when this folder is the trash, messages are deleted in place and
        // expunged; otherwise the trash is created if missing and the messages are moved there.
        if (trashFolderName == null || trashFolderName.equals(name)) {
            setFlags(msgs, java.util.EnumSet.of(Flag.DELETED), true);
        } else {
            ImapFolder trash = imapStore.getFolder(trashFolderName);
            trash.create(FolderType.HOLDS_MESSAGES);
            moveMessages(msgs, trash);
        }
    }

    @Override
    public void fetch(List<MimeMessage> messages, FetchProfile fetchProfile,
                      MessageRetrievalListener<MimeMessage> listener) throws MessagingException {
        try {
            javax.mail.Folder f = opened();
            for (int i = 0; i < messages.size(); i++) {
                MimeMessage message = messages.get(i);
                if (listener != null) {
                    listener.messageStarted(message.getUid(), i, messages.size());
                }
                // A non-numeric uid throws NumberFormatException; when the UID is gone from the
                // server the list entry stays as it was and the listener is still told it
                // finished.
                javax.mail.Message source = ((UIDFolder) f).getMessageByUID(Long.parseLong(message.getUid()));
                if (source != null) {
                    // The entry in the caller's list is replaced by a new message object rather
                    // than filled in.
                    messages.set(i, JavaMailMessages.fromJavaMail(source, message.getUid(), this, true));
                }
                if (listener != null) {
                    listener.messageFinished(messages.get(i), i, messages.size());
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } catch (IOException e) {
            throw new MessagingException("Unable to read message", e);
        }
    }

    /**
     * Nothing to do: fetch reads each part (attachments included) with the message.
     */
    @Override
    public void fetchPart(Message message, Part part, MessageRetrievalListener<Message> listener) {
    }

    @Override
    public void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value) throws MessagingException {
        try {
            javax.mail.Folder f = opened();
            // Server flags change first; local flags are then set on every message passed,
            // including any that byUids no longer found on the server.
            f.setFlags(byUids(messages), toFlags(flags), value);
            for (Message message : messages) {
                for (Flag flag : flags) {
                    message.setFlagInternal(flag, value);
                }
            }
            // Setting DELETED expunges at once, which removes every message in the folder carrying
            // the deleted flag, not only these.
            if (value && flags.contains(Flag.DELETED)) {
                f.expunge();
            }
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public void setFlags(Set<Flag> flags, boolean value) throws MessagingException {
        try {
            javax.mail.Folder f = opened();
            // An empty mailbox is skipped, since the range 1..0 would name no message.
            if (f.getMessageCount() > 0) {
                // Applies to every message by sequence range; no local message objects are
                // updated.
                f.setFlags(1, f.getMessageCount(), toFlags(flags), value);
            }
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public String getUidFromMessageId(Message message) throws MessagingException {
        String[] messageId = message.getHeader("Message-ID");
        // A message without a Message-ID answers null without a server call.
        if (messageId.length == 0) {
            return null;
        }
        javax.mail.Message[] found = serverSearch(new HeaderTerm("Message-ID", messageId[0]));
        try {
            // Reads folder directly because serverSearch has just opened it; with several matches
            // the first one's UID is returned.
            return found.length == 0 ? null : String.valueOf(((UIDFolder) folder).getUID(found[0]));
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public List<MimeMessage> search(String queryString, SearchCondition condition,
                                    Set<Flag> requiredFlags, Set<Flag> forbiddenFlags) throws MessagingException {
        List<SearchTerm> terms = new ArrayList<>();
        if (queryString != null && !queryString.isEmpty()) {
            // A null condition searches subject or body, as does any condition other than SUBJECT,
            // FROM and TO.
            switch (condition == null ? SearchCondition.TEXT : condition) {
                case SUBJECT:
                    terms.add(new SubjectTerm(queryString));
                    break;
                case FROM:
                    terms.add(new FromStringTerm(queryString));
                    break;
                case TO:
                    terms.add(new RecipientStringTerm(javax.mail.Message.RecipientType.TO, queryString));
                    break;
                default:
                    terms.add(new OrTerm(new SubjectTerm(queryString), new BodyTerm(queryString)));
            }
        }
        // Required flags are searched as set and forbidden flags as unset; a null or empty set
        // adds no term.
        if (requiredFlags != null && !requiredFlags.isEmpty()) {
            terms.add(new FlagTerm(toFlags(requiredFlags), true));
        }
        if (forbiddenFlags != null && !forbiddenFlags.isEmpty()) {
            terms.add(new FlagTerm(toFlags(forbiddenFlags), false));
        }
        try {
            // No terms lists every message; one term is searched alone and several are joined with
            // AND. Example: query "x" with SUBJECT and required SEEN gives AND(SubjectTerm,
            // FlagTerm).
            javax.mail.Message[] found = terms.isEmpty() ? opened().getMessages()
                    : serverSearch(terms.size() == 1 ? terms.get(0) : new AndTerm(terms.toArray(new SearchTerm[0])));
            List<MimeMessage> messages = new ArrayList<>();
            // Results come newest first, like getMessages.
            for (int i = found.length - 1; i >= 0; i--) {
                messages.add(JavaMailMessages.fromJavaMail(found[i], String.valueOf(((UIDFolder) folder).getUID(found[i])), this, false));
            }
            return messages;
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } catch (IOException e) {
            throw new MessagingException("Unable to read messages", e);
        }
    }

    private javax.mail.Message[] serverSearch(SearchTerm term) throws MessagingException {
        try {
            return opened().search(term);
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }

    /**
     * Must run after opened(), since it reads the folder field directly. UIDs the server no longer
     * has come back as null and are dropped, so the result can be shorter than the input.
     */
    private javax.mail.Message[] byUids(List<? extends Message> messages) throws javax.mail.MessagingException {
        long[] uids = new long[messages.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = Long.parseLong(messages.get(i).getUid());
        }
        List<javax.mail.Message> found = new ArrayList<>();
        for (javax.mail.Message message : ((UIDFolder) folder).getMessagesByUID(uids)) {
            if (message != null) {
                found.add(message);
            }
        }
        return found.toArray(new javax.mail.Message[0]);
    }

    /**
     * Only SEEN, FLAGGED and DELETED have IMAP counterparts here; any other core flag is left out
     * of the result.
     */
    private static Flags toFlags(Set<Flag> flags) {
        Flags result = new Flags();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                    result.add(Flags.Flag.SEEN);
                    break;
                case FLAGGED:
                    result.add(Flags.Flag.FLAGGED);
                    break;
                case DELETED:
                    result.add(Flags.Flag.DELETED);
                    break;
                default:
            }
        }
        return result;
    }

    /**
     * Closing errors are swallowed, since it is called from finally blocks and close() where
     * nothing more can be done.
     */
    private static void closeQuietly(javax.mail.Store connection) {
        try {
            connection.close();
        } catch (javax.mail.MessagingException ignored) {
            // done with it
        }
    }
}
