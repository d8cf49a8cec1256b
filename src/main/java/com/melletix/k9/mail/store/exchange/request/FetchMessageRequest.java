/*
 * Carries the item id of one message to fetch, together with an isRead value that stays 0 unless
 * set.
 */
package com.melletix.k9.mail.store.exchange.request;

public class FetchMessageRequest {
    public String itemId;

    public int isRead = 0;

    public int getIsRead() {
        return isRead;
    }

    public String getItemId() {
        return itemId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
