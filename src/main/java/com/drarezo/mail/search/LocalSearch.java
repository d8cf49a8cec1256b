/*
 * Holds a list's name plus two growing lists of folder names and account UUIDs. Adding never
 * checks for duplicates, and the getters return the live lists, so changes made by callers show up
 * here.
 */
package com.drarezo.mail.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a message list shows: its name, the folders and the accounts it takes messages from.
 */
public class LocalSearch implements Serializable {
    private final String name;
    private final List<String> folderNames = new ArrayList<>();
    private final List<String> accountUuids = new ArrayList<>();

    /**
     * Starts with no folders and no accounts.
     */
    public LocalSearch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAllowedFolder(String folderName) {
        folderNames.add(folderName);
    }

    public void addAccountUuid(String uuid) {
        accountUuids.add(uuid);
    }

    public List<String> getFolderNames() {
        return folderNames;
    }

    public List<String> getAccountUuids() {
        return accountUuids;
    }
}
