package com.melletix.k9.mail.store.exchange.model;

/**
 * The body of the list screens' page request (API/Email/searchMessage): the keys of
 * SearchMessageRequest that the screens fill. An empty folderId searches all folders.
 */
public class MailListBodyBean {
    public String folderId;
    public String start;
    public String end;
    public int pageNo;
    public int pageSize;
    public String body;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
