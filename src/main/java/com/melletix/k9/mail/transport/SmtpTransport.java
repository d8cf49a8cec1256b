/*
 * Sends messages over SMTP through javax.mail, keeping one connected javax.mail Transport in a
 * field between open and close. sendMessage opens a connection when none is held or the held one
 * has dropped, so calling open before sending is optional. close ends the connection and clears
 * the field, so the next send reconnects.
 */
package com.melletix.k9.mail.transport;

import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.internet.JavaMailMessages;

import javax.mail.Session;

/**
 * Sends an account's messages through its SMTP server.
 */
public class SmtpTransport extends Transport {
    public static final String TYPE = "smtp";

    private final ServerSettings settings;
    private final Session session;
    private javax.mail.Transport transport;

    public SmtpTransport(ServerSettings settings) {
        this.settings = settings;
        session = JavaMailMessages.session(settings, TYPE);
    }

    @Override
    public void open() throws MessagingException {
        try {
            transport = session.getTransport(JavaMailMessages.protocol(settings, TYPE));
            transport.connect(settings.host, settings.port, settings.username, settings.password);
        } catch (javax.mail.MessagingException e) {
            // Cleared on failure so that close and sendMessage see no half-made transport; a
            // failed getTransport or connect leaves nothing to close.
            transport = null;
            throw JavaMailMessages.toCoreException(e);
        }
    }

    @Override
    public void close() {
        if (transport != null) {
            try {
                transport.close();
            } catch (javax.mail.MessagingException ignored) {
                // already gone
            }
            transport = null;
        }
    }

    @Override
    public void sendMessage(Message message) throws MessagingException {
        if (transport == null || !transport.isConnected()) {
            open();
        }
        javax.mail.internet.MimeMessage mimeMessage = JavaMailMessages.toJavaMail(session, message);
        try {
            // Recipients come from the MIME message's own To, Cc and Bcc headers, not from a
            // separate list.
            transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
        } catch (javax.mail.MessagingException e) {
            throw JavaMailMessages.toCoreException(e);
        }
    }
}
