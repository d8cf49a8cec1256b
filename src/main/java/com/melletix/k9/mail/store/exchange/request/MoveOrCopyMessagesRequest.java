package com.melletix.k9.mail.store.exchange.request;

/**
 * Body of API/Email/moveMessages and copyMessages: the items and the target folder.
 */
public class MoveOrCopyMessagesRequest {
    public String[] itemIds;
    public String folderId;

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
