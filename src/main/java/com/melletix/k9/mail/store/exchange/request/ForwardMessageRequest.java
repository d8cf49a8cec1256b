/*
 * Carries the data for forwarding one message: the item id of the source message, a subject, body
 * and recipient strings, a sender, appName, an isRead value and attachments. It is a plain holder
 * with public fields, getters and setters. There is no validation and no link between fields, so
 * the caller fills everything needed before handing it on. Unlike several request classes here, it
 * does not implement Serializable.
 */
package com.melletix.k9.mail.store.exchange.request;

import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.util.List;

public class ForwardMessageRequest {
    public String itemId;
    public String subject;
    public String sender;
    public String bccRecipients;
    public String toRecipients;
    public String body;
    public String appName;
    public String ccRecipients;
    /**
     * isRead and hasAttachments are ints that default to 0. hasAttachments is not derived from the
     * attachments list, so nothing keeps the two consistent.
     */
    public int isRead;
    public int hasAttachments;
    /**
     * Null until set; the getter returns this same list rather than a copy.
     */
    public List<ExAttachment> attachments;

    public String getAppName() {
        return appName;
    }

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

    public int getHasAttachments() {
        return hasAttachments;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getItemId() {
        return itemId;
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

    public void setAppName(String appName) {
        this.appName = appName;
    }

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

    public void setHasAttachments(int hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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
