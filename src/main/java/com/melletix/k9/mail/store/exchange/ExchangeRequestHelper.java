/*
 * Assembles the JSON bodies for sending, replying and forwarding through the gateway. Each builder
 * copies its arguments into the matching request object, loads local attachment files into their
 * Base64 content through withContent, sets hasAttachments, and serializes with ExchangeStore.json.
 * Reading a file can fail, which is why every builder throws MessagingException.
 */
package com.melletix.k9.mail.store.exchange;

import android.util.Base64;

import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.request.ForwardMessageRequest;
import com.melletix.k9.mail.store.exchange.request.ReplyMessageRequest;
import com.melletix.k9.mail.store.exchange.request.SendMessageRequest;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Builds the gateway's send, reply and forward bodies. An attachment with a local file is sent
 * with the file's content (Base64).
 */
public class ExchangeRequestHelper {

    /**
     * saveToSent: the request's sendType; itemId: the draft (or original) the message replaces.
     */
    public static RequestBody buildSendMailRequestBody(String subject, String body, List<ExAttachment> attachments,
                                                       String to, String cc, String bcc, int saveToSent, String itemId)
            throws MessagingException {
        SendMessageRequest request = new SendMessageRequest();
        request.setSubject(subject);
        request.setBody(body);
        request.setToRecipients(to);
        request.setCcRecipients(cc);
        request.setBccRecipients(bcc);
        request.setSendType(saveToSent);
        request.setItemId(itemId);
        // withContent changes the given attachment objects themselves, so the caller's list
        // carries the content afterwards.
        request.setAttachments(withContent(attachments));
        // hasAttachments is 0 for a null or empty list and 1 otherwise; one attachment or five
        // both give 1.
        request.setHasAttachments(attachments == null || attachments.isEmpty() ? 0 : 1);
        return ExchangeStore.json(request);
    }

    public static RequestBody buildForwardMailBody(String uid, String body, String to, String cc, String bcc,
                                                   List<ExAttachment> attachments, String sender, String subject)
            throws MessagingException {
        ForwardMessageRequest request = new ForwardMessageRequest();
        // itemId is the uid of the message being forwarded; the forward also carries its own
        // sender and subject.
        request.itemId = uid;
        request.body = body;
        request.toRecipients = to;
        request.ccRecipients = cc;
        request.bccRecipients = bcc;
        request.sender = sender;
        request.subject = subject;
        request.attachments = withContent(attachments);
        request.hasAttachments = attachments == null || attachments.isEmpty() ? 0 : 1;
        return ExchangeStore.json(request);
    }

    public static RequestBody buildReplyMailBody(String uid, String body, boolean replyAll, String to, String cc, String bcc,
                                                 List<ExAttachment> attachments, String subject) throws MessagingException {
        ReplyMessageRequest request = new ReplyMessageRequest();
        request.itemId = uid;
        request.body = body;
        // The gateway takes replyAll as a number: true gives 1, false 0.
        request.replyAll = replyAll ? 1 : 0;
        request.toRecipients = to;
        request.ccRecipients = cc;
        request.bccRecipients = bcc;
        request.subject = subject;
        request.attachments = withContent(attachments);
        request.hasAttachments = attachments == null || attachments.isEmpty() ? 0 : 1;
        return ExchangeStore.json(request);
    }

    /**
     * Returns the same list it was given, null included; attachments without a local file keep
     * whatever link or content they already had.
     */
    private static List<ExAttachment> withContent(List<ExAttachment> attachments) throws MessagingException {
        if (attachments != null) {
            for (ExAttachment attachment : attachments) {
                if (attachment.getFile() != null) {
                    try {
                        // The whole file is read into memory and encoded with NO_WRAP, so the
                        // Base64 string has no line breaks inside the JSON; calling again rereads
                        // the file and overwrites content.
                        attachment.setContent(Base64.encodeToString(Files.readAllBytes(attachment.getFile().toPath()), Base64.NO_WRAP));
                    } catch (IOException e) {
                        // The first unreadable file stops the build; attachments earlier in the
                        // list keep the content already set.
                        throw new MessagingException("Unable to read attachment " + attachment.getFile(), e);
                    }
                }
            }
        }
        return attachments;
    }
}
