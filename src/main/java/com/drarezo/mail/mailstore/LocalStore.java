package com.drarezo.mail.mailstore;

import com.drarezo.mail.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's folders and messages as last read from its server, held in memory for the
 * screens (the folder list and the unread counts).
 */
public class LocalStore {
    private static final Map<String, LocalStore> STORES = new LinkedHashMap<>();

    private final Map<String, LocalFolder> folders = new LinkedHashMap<>();

    public static synchronized LocalStore getInstance(Account account) {
        LocalStore store = STORES.get(account.getUuid());
        if (store == null) {
            store = new LocalStore();
            STORES.put(account.getUuid(), store);
        }
        return store;
    }

    public static synchronized void removeInstance(Account account) {
        STORES.remove(account.getUuid());
    }

    public synchronized LocalFolder getFolder(String name) {
        LocalFolder folder = folders.get(name);
        if (folder == null) {
            folder = new LocalFolder(this, name);
            folders.put(name, folder);
        }
        return folder;
    }

    public synchronized List<LocalFolder> getFolders() {
        return new ArrayList<>(folders.values());
    }

    /**
     * Replaces the folder list (keeping the folders still there).
     */
    public synchronized List<LocalFolder> setFolders(List<String> names) {
        Map<String, LocalFolder> kept = new LinkedHashMap<>();
        for (String name : names) {
            LocalFolder folder = folders.get(name);
            kept.put(name, folder != null ? folder : new LocalFolder(this, name));
        }
        folders.clear();
        folders.putAll(kept);
        return new ArrayList<>(folders.values());
    }

    /**
     * Forgets every message held (the folders stay).
     */
    public synchronized void clear() {
        for (LocalFolder folder : folders.values()) {
            folder.clearMessages();
        }
    }
}
