/*
 * Connects to an account's IMAP server through javax.mail, using one Session built from the
 * ServerSettings in the constructor. Each server operation here opens its own logged-in Store
 * through connect and closes it when done, so the store itself keeps no connection between calls.
 * getFolder builds an ImapFolder from this store and a name.
 */
package com.melletix.k9.mail.store.imap;

import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.internet.JavaMailMessages;
import com.melletix.k9.mail.store.RemoteStore;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Session;

/**
 * An account's IMAP server (through javax.mail).
 */
public class ImapStore extends RemoteStore {
    public static final String TYPE = "imap";

    private final ServerSettings settings;
    private final Session session;

    public ImapStore(ServerSettings settings) {
        this.settings = settings;
        session = JavaMailMessages.session(settings, TYPE);
    }

    /**
     * A new logged-in connection; the caller closes it.
     */
    javax.mail.Store connect() throws MessagingException {
        try {
            javax.mail.Store store = session.getStore(JavaMailMessages.protocol(settings, TYPE));
            store.connect(settings.host, settings.port, settings.username, settings.password);
            return store;
        } catch (javax.mail.MessagingException e) {
            // javax.mail failures leave as the app's own MessagingException, the type every caller
            // here declares.
            throw JavaMailMessages.toCoreException(e);
        }
    }

    Session getSession() {
        return session;
    }

    @Override
    public void checkSettings() throws MessagingException {
        // A failed login throws from connect and reaches the caller. Only a successful login gets
        // this far, so an error while closing is dropped.
        javax.mail.Store store = connect();
        try {
            store.close();
        } catch (javax.mail.MessagingException ignored) {
            // logged in: that was the check
        }
    }

    @Override
    public ImapFolder getFolder(String name) {
        return new ImapFolder(this, name);
    }

    @Override
    public List<ImapFolder> getPersonalNamespaces() throws MessagingException {
        javax.mail.Store store = connect();
        try {
            List<ImapFolder> folders = new ArrayList<>();
            // list("*") walks every folder at every depth below the root. A folder whose type has
            // only HOLDS_FOLDERS set gives 0 when masked with HOLDS_MESSAGES, so it is skipped.
            for (javax.mail.Folder folder : store.getDefaultFolder().list("*")) {
                if ((folder.getType() & javax.mail.Folder.HOLDS_MESSAGES) != 0) {
                    // Only the full name is passed on, not the javax.mail folder tied to this
                    // connection.
                    folders.add(new ImapFolder(this, folder.getFullName()));
                }
            }
            return folders;
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        } finally {
            try {
                store.close();
            } catch (javax.mail.MessagingException ignored) {
                // listed
            }
        }
    }
}
