/*
 * Carries the data for sending a message: a subject, body, sender, recipient strings, appName,
 * attachments, an item id and a sendType code. It is a plain holder with public fields, getters
 * and setters. It has no validation and no defaults beyond Java's, so the strings and the list
 * start as null and the ints start at 0. No field is derived from another, and the caller fills
 * whatever the send needs before handing the request on.
 */
package com.melletix.k9.mail.store.exchange.request;

import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.util.List;

public class SendMessageRequest {
    public String appName;
    public String bccRecipients;
    public String ccRecipients;
    public String itemId;
    public String subject;
    public String sender;
    public String toRecipients;
    public String body;
    /**
     * An int whose values are not interpreted here; a request where it was never set carries 0.
     */
    public int sendType;
    /**
     * Stored separately from the attachments list; nothing here sets one from the other.
     */
    public int hasAttachments;
    public List<ExAttachment> attachments;

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the stored list itself rather than a copy.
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

    public int getHasAttachments() {
        return hasAttachments;
    }

    public String getItemId() {
        return itemId;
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

    public void setItemId(String itemId) {
        this.itemId = itemId;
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
