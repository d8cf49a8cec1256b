/*
 * Describes a message search: a folder, text filters on subject, body, sender and recipients,
 * optional isRead, hasAttachments and flag filters, a start and end pair, and paging by pageNo and
 * pageSize. Instances come from newBuilder. Its fluent setters fill a Builder, and build hands the
 * Builder to the private constructor, which copies every value across. The filters are boxed
 * Integer, so they stay null when not given. pageNo and pageSize are plain ints that default to 0.
 */
package com.melletix.k9.mail.store.exchange.request;

public class SearchMessageRequest {
    public String folderId;
    public String subject;
    public String body;
    public String sender;
    public String toRecipients;
    /**
     * isRead and flag have no getter or setter on the request; only the builder sets them, and
     * they are read through the public fields.
     */
    public Integer isRead;
    public int pageSize;
    public Integer hasAttachments;
    public Integer flag;
    public String start;
    public String end;
    public int pageNo;

    /**
     * Returns an empty Builder; any field left unset reaches the request as null or 0.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public String getEnd() {
        return end;
    }

    public String getFolderId() {
        return folderId;
    }

    public Integer getHasAttachments() {
        return hasAttachments;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSender() {
        return sender;
    }

    public String getStart() {
        return start;
    }

    public String getSubject() {
        return subject;
    }

    public String getToRecipients() {
        return toRecipients;
    }

    /**
     * These setters and the public fields keep the request mutable after build.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setHasAttachments(Integer hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToRecipients(String toRecipients) {
        this.toRecipients = toRecipients;
    }

    /**
     * Copies each builder value once. Later changes to the builder do not alter this request, and
     * a second build yields an independent request with the same values.
     */
    private SearchMessageRequest(Builder builder) {
        setStart(builder.start);
        setEnd(builder.end);
        setPageSize(builder.pageSize);
        setFolderId(builder.folderId);
        setBody(builder.body);
        setHasAttachments(builder.hasAttachments);
        setSender(builder.sender);
        setToRecipients(builder.toRecipients);
        isRead = builder.isRead;
        setSubject(builder.subject);
        flag = builder.flag;
        // A negative pageNo is raised to 0, so setPageNo(-3) ends as pageNo 0. pageSize is copied
        // without any such check.
        pageNo = builder.pageNo;
        if (pageNo < 0) {
            pageNo = 0;
        }
    }

    /**
     * The fields are public, so they can also be assigned directly without the fluent setters;
     * build reads them as they stand at that moment.
     */
    public static final class Builder {
        public String folderId;
        public String subject;
        public String body;
        public String sender;
        public String toRecipients;
        public Integer isRead;
        public int pageSize;
        public Integer hasAttachments;
        public Integer flag;
        public String start;
        public String end;
        public int pageNo;

        /**
         * Private, so a Builder can only be obtained through SearchMessageRequest.newBuilder.
         */
        private Builder() {
        }

        /**
         * Can be called more than once; each call makes a new request from the current builder
         * values.
         */
        public SearchMessageRequest build() {
            return new SearchMessageRequest(this);
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setEnd(String end) {
            this.end = end;
            return this;
        }

        public Builder setFlag(Integer flag) {
            this.flag = flag;
            return this;
        }

        public Builder setFolderId(String folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder setHasAttachments(Integer hasAttachments) {
            this.hasAttachments = hasAttachments;
            return this;
        }

        public Builder setIsRead(Integer isRead) {
            this.isRead = isRead;
            return this;
        }

        public Builder setPageNo(int pageNo) {
            this.pageNo = pageNo;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setSender(String sender) {
            this.sender = sender;
            return this;
        }

        public Builder setStart(String start) {
            this.start = start;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setToRecipients(String toRecipients) {
            this.toRecipients = toRecipients;
            return this;
        }
    }
}
