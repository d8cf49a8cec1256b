/*
 * Holds one mail item as a flat, serializable record of public fields with matching getters and
 * setters, and no logic of its own. Recipients appear twice: as the strings toRecipients,
 * ccRecipients and bccRecipients, and as ExAddress lists. Nothing here keeps the two forms in
 * step, so whoever fills an instance decides which form is used. The paging values offset and
 * pageSize sit in the same record as the message data.
 */
package com.melletix.k9.mail.store.exchange.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the shape of the class. Adding,
 * removing or retyping a field changes it, and instances written before the change can no longer
 * be read back. Serializing an instance also serializes the ExAddress and ExAttachment objects it
 * references, so those must be serializable as well.
 */
public class ExMessage implements Serializable {

    /**
     * flag, importance, isRead, hasAttachments, replyAll and sendType are plain ints that are 0
     * when never set; this class does not interpret their values.
     */
    public int flag;

    /**
     * List form of the To recipients; it is null until set and does not depend on the toRecipients
     * string.
     */
    public List<ExAddress> mailToRecipients;

    public String itemId;

    public String internetMessageId;

    /**
     * Kept as given, with no format or separator imposed here; it does not depend on
     * mailCcRecipients.
     */
    public String ccRecipients;

    public String folderId;

    /**
     * Date strings are stored as given; they are not parsed or checked here.
     */
    public String dateTimeReceived;

    public String bccRecipients;

    public String dateTimeSent;

    public int importance;

    public ExAddress mailSender;

    /**
     * Stored apart from itemId; nothing here links the two.
     */
    public String oldItemID;

    public String toRecipients;

    /**
     * Null until set. hasAttachments is stored on its own and not derived from this list, so a
     * null or empty list can sit beside a nonzero hasAttachments.
     */
    public List<ExAttachment> attachments;

    public String body;

    public int sendType;

    public String sender;

    public String conversationId;

    public int hasAttachments;

    public int replyAll;

    /**
     * Stored with the message fields but not used by any code in this class; defaults to 0, like
     * offset.
     */
    public int pageSize;

    /**
     * Set independently of mailSender and of the sender string; no field here is derived from
     * another.
     */
    public ExAddress mailAddress;

    public int offset;

    public String conversationIndex;

    public List<ExAddress> mailCcRecipients;

    public int isRead;

    public String subject;

    public List<ExAddress> mailBccRecipients;

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned list
     * are visible through this object.
     */
    public List<ExAttachment> getAttachments() {
        return attachments;
    }

    public String getBccRecipients() {
        return bccRecipients;
    }

    public String getBody() {
        return body;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationIndex() {
        return conversationIndex;
    }

    public String getDateTimeReceived() {
        return dateTimeReceived;
    }

    public String getDateTimeSent() {
        return dateTimeSent;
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

    public ExAddress getMailAddress() {
        return mailAddress;
    }

    public List<ExAddress> getMailBccRecipients() {
        return mailBccRecipients;
    }

    public List<ExAddress> getMailCcRecipients() {
        return mailCcRecipients;
    }

    public ExAddress getMailSender() {
        return mailSender;
    }

    public List<ExAddress> getMailToRecipients() {
        return mailToRecipients;
    }

    public int getOffset() {
        return offset;
    }

    public String getOldItemID() {
        return oldItemID;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getReplyAll() {
        return replyAll;
    }

    public int getSendType() {
        return sendType;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getToRecipients() {
        return toRecipients;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setAttachments(List<ExAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setBccRecipients(String bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCcRecipients(String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationIndex(String conversationIndex) {
        this.conversationIndex = conversationIndex;
    }

    public void setDateTimeReceived(String dateTimeReceived) {
        this.dateTimeReceived = dateTimeReceived;
    }

    public void setDateTimeSent(String dateTimeSent) {
        this.dateTimeSent = dateTimeSent;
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

    public void setMailAddress(ExAddress mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setMailBccRecipients(List<ExAddress> mailBccRecipients) {
        this.mailBccRecipients = mailBccRecipients;
    }

    public void setMailCcRecipients(List<ExAddress> mailCcRecipients) {
        this.mailCcRecipients = mailCcRecipients;
    }

    public void setMailSender(ExAddress mailSender) {
        this.mailSender = mailSender;
    }

    public void setMailToRecipients(List<ExAddress> mailToRecipients) {
        this.mailToRecipients = mailToRecipients;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOldItemID(String oldItemID) {
        this.oldItemID = oldItemID;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReplyAll(int replyAll) {
        this.replyAll = replyAll;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToRecipients(String toRecipients) {
        this.toRecipients = toRecipients;
    }
}
