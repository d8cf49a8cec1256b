package com.melletix.k9.mail.store.exchange.request;

/**
 * Body of API/Email/deleteMessages: the items deleted for good.
 */
public class DeleteMessageRequest {
    public String[] itemIds;

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }
}
