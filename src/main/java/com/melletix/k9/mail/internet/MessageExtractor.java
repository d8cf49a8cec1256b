package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;

import java.util.List;

/**
 * Sorts a message's parts into the ones shown (its text) and its attachments.
 */
public class MessageExtractor {

    /**
     * Adds the message's text part to viewables (when not null) and its attachments to attachments.
     */
    public static void findViewablesAndAttachments(Message message, List<Part> viewables, List<Part> attachments) {
        if (viewables != null && message.getServerExtra() != null) {
            viewables.add(new MimeBodyPart(new TextBody(message.getServerExtra().getBytes(java.nio.charset.StandardCharsets.UTF_8)), "text/html; charset=utf-8", "inline", null));
        }
        if (message instanceof MimeMessage) {
            attachments.addAll(((MimeMessage) message).getAttachments());
        }
    }
}
