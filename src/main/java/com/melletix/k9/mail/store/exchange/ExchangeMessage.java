/*
 * Fills a MimeMessage from one gateway mail item: subject, sender, the three recipient lists, sent
 * date, Message-ID, text body, the read and flagged flags, and attachment parts that carry only a
 * link. Each recipient list prefers the item's structured addresses over its joined string.
 * Sender, date, Message-ID and body are set only when the item has them.
 */
package com.melletix.k9.mail.store.exchange;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.exchange.model.ExAddress;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of an Exchange folder, filled from the gateway's mail item. Its attachments are parts
 * without a body whose serverExtra is the attachment's link.
 */
public class ExchangeMessage extends MimeMessage {

    public ExchangeMessage(String uid, ExchangeFolder folder) {
        super(uid, folder);
    }

    public void parse(ExMessage item) {
        setSubject(item.getSubject());
        // The structured sender wins; the plain sender string is used, without a display name,
        // only when there is no structured one.
        ExAddress sender = item.getMailSender();
        if (sender != null) {
            setFrom(new Address(sender.getMail(), sender.getDisplayName()));
        } else if (item.getSender() != null) {
            setFrom(new Address(item.getSender(), null));
        }
        setRecipients(RecipientType.TO, addresses(item.getMailToRecipients(), item.getToRecipients()));
        setRecipients(RecipientType.CC, addresses(item.getMailCcRecipients(), item.getCcRecipients()));
        setRecipients(RecipientType.BCC, addresses(item.getMailBccRecipients(), item.getBccRecipients()));
        // The sent date is parsed with the shared FORMAT while holding its lock, so parses from
        // several threads don't overlap; an unparsable date leaves the message without one.
        if (item.getDateTimeSent() != null) {
            try {
                synchronized (ExchangeFolder.FORMAT) {
                    setSentDate(ExchangeFolder.FORMAT.parse(item.getDateTimeSent()));
                }
            } catch (ParseException ignored) {
                // no date shown
            }
        }
        if (item.getInternetMessageId() != null) {
            setHeader("Message-ID", item.getInternetMessageId());
        }
        if (item.getBody() != null) {
            setText(item.getBody());
        }
        // Only the value 1 counts as set; any other number clears SEEN or FLAGGED.
        setFlagInternal(Flag.SEEN, item.getIsRead() == 1);
        setFlagInternal(Flag.FLAGGED, item.getFlag() == 1);
        // Attachments are added only while the message has none, so parsing the same item again
        // does not duplicate them.
        if (item.getAttachments() != null && getAttachments().isEmpty()) {
            for (ExAttachment attachment : item.getAttachments()) {
                // The part gets no body; its disposition names the file, and the last argument
                // carries the attachment's gateway link.
                addAttachment(new MimeBodyPart(null, "application/octet-stream",
                        "attachment; filename=\"" + attachment.getName() + "\"", attachment.getLink()));
            }
        }
    }

    /**
     * The list form when given, else the ';'-separated string.
     */
    private static Address[] addresses(List<ExAddress> list, String joined) {
        // A non-null list is used even when empty, and the joined string is then ignored. Example:
        // list null, joined "a@x; ;b@y " gives two addresses, "a@x" and "b@y", each trimmed and
        // the blank piece dropped. Both null give an empty array.
        List<Address> addresses = new ArrayList<>();
        if (list != null) {
            for (ExAddress address : list) {
                addresses.add(new Address(address.getMail(), address.getDisplayName()));
            }
        } else if (joined != null) {
            for (String address : joined.split(";")) {
                if (!address.trim().isEmpty()) {
                    addresses.add(new Address(address.trim(), null));
                }
            }
        }
        return addresses.toArray(new Address[0]);
    }
}
