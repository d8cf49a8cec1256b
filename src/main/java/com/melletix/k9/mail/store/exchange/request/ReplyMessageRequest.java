/*
 * Carries the data for replying to one message: the item id being replied to, a subject, body and
 * recipient strings, appName, attachments and a replyAll value. It is a plain holder with public
 * fields and no validation. Unlike the forward and send requests, it has no sender field.
 */
package com.melletix.k9.mail.store.exchange.request;

import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.util.List;

public class ReplyMessageRequest {
    public String appName;
    public List<ExAttachment> attachments;
    public String bccRecipients;
    public String body;
    public String ccRecipients;
    /**
     * Set independently of the attachments list and 0 by default; nothing here keeps the flag and
     * the list consistent.
     */
    public int hasAttachments;
    public String itemId;
    /**
     * An int that defaults to 0; its values are not interpreted in this class.
     */
    public int replyAll;
    public String subject;
    public String toRecipients;

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this request.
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

    public int getReplyAll() {
        return replyAll;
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

    public void setReplyAll(int replyAll) {
        this.replyAll = replyAll;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToRecipients(String toRecipients) {
        this.toRecipients = toRecipients;
    }
}
