package com.melletix.k9.mail;

import java.util.List;

/**
 * A mail account's incoming server.
 */
public abstract class Store {
    /**
     * Logs in (and out) to check the account's settings; throws when that fails.
     */
    public abstract void checkSettings() throws MessagingException;

    public abstract Folder getFolder(String name);

    /**
     * The account's folders on the server.
     */
    public abstract List<? extends Folder> getPersonalNamespaces() throws MessagingException;
}
