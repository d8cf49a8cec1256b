package com.melletix.k9.mail.store.exchange.request;

/**
 * Body of API/Email/Messages/unread: the folder whose unread count is asked.
 */
public class FolderUnreadRequest {
    public String folderId;
}
