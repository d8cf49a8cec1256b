/*
 * Holds one mail item as a serializable bean of public fields with getters and setters, and no
 * logic. Unlike ExMessage, several fields are typed Object: attachments, the CC and BCC values,
 * sendType, oldItemID, start, end, itemIds and appName. Their runtime type therefore depends on
 * whatever fills them. Dates are carried both as strings and as long timestamps. Paging values and
 * an isCheck boolean share the same record. The two nested classes each hold one address as a mail
 * string and a display name.
 */
package com.melletix.k9.mail.store.exchange.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes everything its fields reference, so values placed in the
 * Object fields, the recipient list and mailAddress must be serializable. No serialVersionUID is
 * declared, so changing the set of fields changes the derived one.
 */
public class MailItemBean implements Serializable {

    /**
     * Object fields accept any value and their getters return it uncast, so a caller must know or
     * check the runtime type before casting, or a ClassCastException follows.
     */
    public Object appName;

    /**
     * Only the To recipients are a typed list; mailCcRecipients and mailBccRecipients are plain
     * Object.
     */
    public List<MailToRecipientsDTO> mailToRecipients;

    public String itemId;

    /**
     * Long form of the send date, kept next to the dateTimeSent string. Nothing here derives one
     * from the other, and the value is 0 when never set.
     */
    public long dateSentTimeStamp;

    public String subject;

    public String dateTimeReceived;

    public int replyAll;

    public String folderId;

    public Object attachments;

    /**
     * pageNo, pageSize and offset are paging values that default to 0; none of them is checked
     * here.
     */
    public int pageNo;

    /**
     * Long form of the received date, independent of the dateTimeReceived string and 0 when never
     * set.
     */
    public long dateReceivedTimeStamp;

    public Object sendType;

    public String dateTimeSent;

    public Object mailBccRecipients;

    public int importance;

    public Object mailCcRecipients;

    public MailAddressDTO mailAddress;

    public Object oldItemID;

    public String body;

    public String conversationIndex;

    /**
     * Typed Object like start; no order or range between start and end is enforced.
     */
    public Object end;

    public int flag;

    public int isRead;

    public String sender;

    public String conversationId;

    public int hasAttachments;

    public int pageSize;

    /**
     * String form, while ccRecipients and bccRecipients are Object.
     */
    public String toRecipients;

    public String internetMessageId;

    public Object ccRecipients;

    public Object bccRecipients;

    public Object start;

    /**
     * Held separately from the single itemId; either can be set without the other.
     */
    public Object itemIds;

    public int offset;
    /**
     * The only field with an initializer. false is also Java's default for a boolean field, so the
     * start value is the same either way. It has no getter or setter and is read and written
     * directly.
     */
    public boolean isCheck = false;

    public Object getAppName() {
        return appName;
    }

    public Object getAttachments() {
        return attachments;
    }

    public Object getBccRecipients() {
        return bccRecipients;
    }

    public String getBody() {
        return body;
    }

    public Object getCcRecipients() {
        return ccRecipients;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationIndex() {
        return conversationIndex;
    }

    public long getDateReceivedTimeStamp() {
        return dateReceivedTimeStamp;
    }

    public long getDateSentTimeStamp() {
        return dateSentTimeStamp;
    }

    public String getDateTimeReceived() {
        return dateTimeReceived;
    }

    public String getDateTimeSent() {
        return dateTimeSent;
    }

    public Object getEnd() {
        return end;
    }

    public int getFlag() {
        return flag;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getHasAttachments() {
        return hasAttachments;
    }

    public int getImportance() {
        return importance;
    }

    public String getInternetMessageId() {
        return internetMessageId;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getItemId() {
        return itemId;
    }

    public Object getItemIds() {
        return itemIds;
    }

    public MailAddressDTO getMailAddress() {
        return mailAddress;
    }

    public Object getMailBccRecipients() {
        return mailBccRecipients;
    }

    public Object getMailCcRecipients() {
        return mailCcRecipients;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MailToRecipientsDTO> getMailToRecipients() {
        return mailToRecipients;
    }

    public int getOffset() {
        return offset;
    }

    public Object getOldItemID() {
        return oldItemID;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getReplyAll() {
        return replyAll;
    }

    public Object getSendType() {
        return sendType;
    }

    public String getSender() {
        return sender;
    }

    public Object getStart() {
        return start;
    }

    public String getSubject() {
        return subject;
    }

    public String getToRecipients() {
        return toRecipients;
    }

    public void setAppName(Object appName) {
        this.appName = appName;
    }

    public void setAttachments(Object attachments) {
        this.attachments = attachments;
    }

    public void setBccRecipients(Object bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCcRecipients(Object ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationIndex(String conversationIndex) {
        this.conversationIndex = conversationIndex;
    }

    public void setDateReceivedTimeStamp(long dateReceivedTimeStamp) {
        this.dateReceivedTimeStamp = dateReceivedTimeStamp;
    }

    public void setDateSentTimeStamp(long dateSentTimeStamp) {
        this.dateSentTimeStamp = dateSentTimeStamp;
    }

    public void setDateTimeReceived(String dateTimeReceived) {
        this.dateTimeReceived = dateTimeReceived;
    }

    public void setDateTimeSent(String dateTimeSent) {
        this.dateTimeSent = dateTimeSent;
    }

    public void setEnd(Object end) {
        this.end = end;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setHasAttachments(int hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setInternetMessageId(String internetMessageId) {
        this.internetMessageId = internetMessageId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemIds(Object itemIds) {
        this.itemIds = itemIds;
    }

    public void setMailAddress(MailAddressDTO mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setMailBccRecipients(Object mailBccRecipients) {
        this.mailBccRecipients = mailBccRecipients;
    }

    public void setMailCcRecipients(Object mailCcRecipients) {
        this.mailCcRecipients = mailCcRecipients;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setMailToRecipients(List<MailToRecipientsDTO> mailToRecipients) {
        this.mailToRecipients = mailToRecipients;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOldItemID(Object oldItemID) {
        this.oldItemID = oldItemID;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReplyAll(int replyAll) {
        this.replyAll = replyAll;
    }

    public void setSendType(Object sendType) {
        this.sendType = sendType;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStart(Object start) {
        this.start = start;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToRecipients(String toRecipients) {
        this.toRecipients = toRecipients;
    }

    /**
     * An address pair of mail and displayName. It has the same shape as MailAddressDTO but is a
     * separate type, so one cannot be assigned to the other without copying field by field.
     */
    public static class MailToRecipientsDTO implements Serializable {
        public String mail;

        public String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public String getMail() {
            return mail;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }
    }

    /**
     * Single-address type used by the mailAddress field; both of its fields are null until set.
     */
    public static class MailAddressDTO implements Serializable {
        public String mail;

        public String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public String getMail() {
            return mail;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }
    }
}
