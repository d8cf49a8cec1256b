/*
 * Carries item ids plus the read and flag values to apply to them.
 */
package com.melletix.k9.mail.store.exchange.request;

import java.io.Serializable;

public class MarkMessagesReadOrFlaggedRequest implements Serializable {
    /**
     * isRead and flag are boxed and start as null. The int getters unbox them, so each must be set
     * before its getter is called, or a NullPointerException is thrown.
     */
    public Integer isRead;
    public String[] itemIds;
    public Integer flag;

    public int getFlag() {
        return flag;
    }

    public int getIsRead() {
        return isRead;
    }

    public String[] getItemIds() {
        return itemIds;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }
}
