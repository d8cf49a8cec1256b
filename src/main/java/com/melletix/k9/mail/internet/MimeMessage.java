/*
 * A Message kept wholly in memory, with plain setters for subject, sender, recipients, headers,
 * sent date, text and attachments. JavaMailMessages fills one from a server message and reads one
 * back when sending, and getServerExtra answers the stored text.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A message held in memory: one the user composes, or one read from a server.
 */
public class MimeMessage extends Message {
    private String subject;
    /**
     * Starts as an empty array, so callers can check its length without a null test.
     */
    private Address[] from = new Address[0];
    /**
     * Holds only the types given to setRecipients; getRecipients answers an empty array for the
     * others.
     */
    private final Map<RecipientType, Address[]> recipients = new EnumMap<>(RecipientType.class);
    /**
     * Keys are lower-cased names, so lookups ignore case: setHeader("Message-ID", v) is found by
     * getHeader("message-id").
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<>();
    private Date sentDate;
    private String text;
    private final List<Part> attachments = new ArrayList<>();

    public MimeMessage(String uid, Folder folder) {
        mUid = uid;
        mFolder = folder;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Address[] getFrom() {
        return from;
    }

    public void setFrom(Address... from) {
        this.from = from;
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        Address[] addresses = recipients.get(type);
        return addresses == null ? new Address[0] : addresses;
    }

    public void setRecipients(RecipientType type, Address... addresses) {
        recipients.put(type, addresses);
    }

    @Override
    public String[] getHeader(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.US));
        return values == null ? new String[0] : values.toArray(new String[0]);
    }

    /**
     * Replaces every earlier value of that name with this single one.
     */
    public void setHeader(String name, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        headers.put(name.toLowerCase(Locale.US), values);
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    @Override
    public String getServerExtra() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Part> getAttachments() {
        // Answers the list itself, so changes to it change the message.
        return attachments;
    }

    public void addAttachment(Part part) {
        attachments.add(part);
    }
}
