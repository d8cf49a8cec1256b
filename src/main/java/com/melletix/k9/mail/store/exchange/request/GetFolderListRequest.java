/*
 * Carries one parentFolderId for a folder-list request; it is null until set and not checked here.
 */
package com.melletix.k9.mail.store.exchange.request;

import java.io.Serializable;

public class GetFolderListRequest implements Serializable {
    public String parentFolderId;

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }
}
