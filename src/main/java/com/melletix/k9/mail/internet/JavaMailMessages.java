/*
 * Converts between the core's messages and addresses and javax.mail ones, and builds javax.mail
 * sessions from ServerSettings. Reading goes through fromJavaMail, which copies headers and flags
 * and, when asked, walks the MIME tree through readContent. Sending goes through toJavaMail, which
 * takes attachments from MessageExtractor and builds them with toBodyPart. toCoreException maps
 * javax.mail failures into the core's exceptions.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.CertificateValidationException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.ServerSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLException;

/**
 * The bridge between the mail core's messages and javax.mail, which speaks IMAP and SMTP for the
 * core: sessions for a server's settings, and messages both ways.
 */
public final class JavaMailMessages {
    private static final int TIMEOUT_MS = 30000;

    private JavaMailMessages() {
    }

    /**
     * A session for the server; protocol is "imap" or "smtp" ("s" is added for SSL/TLS).
     */
    public static Session session(ServerSettings settings, String protocol) {
        Properties props = new Properties();
        // Every key uses the adjusted protocol. For example, "imap" with SSL_TLS_REQUIRED gives
        // mail.imaps.host, mail.imaps.port and so on.
        String p = protocol(settings, protocol);
        props.put("mail." + p + ".host", settings.host);
        props.put("mail." + p + ".port", String.valueOf(settings.port));
        props.put("mail." + p + ".connectiontimeout", String.valueOf(TIMEOUT_MS));
        props.put("mail." + p + ".timeout", String.valueOf(TIMEOUT_MS));
        if ("smtp".equals(protocol)) {
            // SMTP logs in only when a username is set; IMAP gets no auth key here.
            props.put("mail." + p + ".auth", String.valueOf(settings.username != null));
        }
        // STARTTLS is both enabled and required, so the connection fails if the server offers no
        // STARTTLS.
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put("mail." + p + ".starttls.enable", "true");
            props.put("mail." + p + ".starttls.required", "true");
        }
        return Session.getInstance(props);
    }

    public static String protocol(ServerSettings settings, String protocol) {
        return settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? protocol + "s" : protocol;
    }

    /**
     * The core's exception for a javax.mail one: refused credentials, an untrusted certificate,
     * or any other failure.
     */
    public static MessagingException toCoreException(javax.mail.MessagingException e) {
        // This check comes first, so refused credentials are reported as such even when a cause is
        // also an SSL error. There is no gateway answer, hence the null ExResult.
        if (e instanceof javax.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), null);
        }
        // Walks the whole cause chain. The result keeps the javax.mail exception as its cause and
        // carries no certificate chain.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SSLException) {
                return new CertificateValidationException(t.getMessage(), null, e);
            }
        }
        return new MessagingException(e.getMessage(), e);
    }

    /**
     * The core's message for a server's one; with content, its text and attachments are read too.
     */
    public static MimeMessage fromJavaMail(javax.mail.Message source, String uid, Folder folder, boolean withContent)
            throws javax.mail.MessagingException, IOException {
        MimeMessage message = new MimeMessage(uid, folder);
        message.setSubject(source.getSubject());
        message.setFrom(addresses(source.getFrom()));
        message.setRecipients(Message.RecipientType.TO, addresses(source.getRecipients(javax.mail.Message.RecipientType.TO)));
        message.setRecipients(Message.RecipientType.CC, addresses(source.getRecipients(javax.mail.Message.RecipientType.CC)));
        message.setRecipients(Message.RecipientType.BCC, addresses(source.getRecipients(javax.mail.Message.RecipientType.BCC)));
        message.setSentDate(source.getSentDate());
        String[] messageId = source.getHeader("Message-ID");
        if (messageId != null && messageId.length > 0) {
            message.setHeader("Message-ID", messageId[0]);
        }
        // Only SEEN and FLAGGED are copied; the javax.mail DELETED flag is not read.
        message.setFlagInternal(Flag.SEEN, source.isSet(javax.mail.Flags.Flag.SEEN));
        message.setFlagInternal(Flag.FLAGGED, source.isSet(javax.mail.Flags.Flag.FLAGGED));
        // Without content, only headers and flags are read, leaving the text null and the
        // attachment list empty.
        if (withContent) {
            readContent(source, message);
        }
        return message;
    }

    private static void readContent(javax.mail.Part part, MimeMessage message) throws javax.mail.MessagingException, IOException {
        // Multipart parts are walked depth-first in order, so nested alternatives and attachments
        // all reach the same message.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readContent(multipart.getBodyPart(i), message);
            }
        } else if (part.getFileName() != null || javax.mail.Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            // A part counts as an attachment when it has a file name or an attachment disposition.
            // Its name is RFC 2047-decoded, or "attachment" when absent, and a new disposition
            // header is built around it for toBodyPart to read back.
            String name = part.getFileName() == null ? "attachment" : javax.mail.internet.MimeUtility.decodeText(part.getFileName());
            message.addAttachment(new MimeBodyPart(new TextBody(readAll(part.getInputStream())), part.getContentType(),
                    "attachment; filename=\"" + name + "\"", null));
        } else if (part.isMimeType("text/*") && (message.getServerExtra() == null || part.isMimeType("text/html"))) {
            // A text part is taken when no text is set yet or when it is HTML, so HTML wins either
            // way. With text/plain then text/html, the HTML replaces the plain text; with
            // text/html then text/plain, the plain part is skipped because text is already set.
            message.setText(String.valueOf(part.getContent()));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The server's message for one of the core's: headers, text and attachments.
     */
    public static javax.mail.internet.MimeMessage toJavaMail(Session session, Message source) throws MessagingException {
        try {
            javax.mail.internet.MimeMessage message = new javax.mail.internet.MimeMessage(session);
            message.setSubject(source.getSubject(), "UTF-8");
            // From is set only for a MimeMessage with at least one sender; otherwise the message
            // has no From header from here.
            if (source instanceof MimeMessage && ((MimeMessage) source).getFrom().length > 0) {
                message.addFrom(internetAddresses(((MimeMessage) source).getFrom()));
            }
            message.setRecipients(javax.mail.Message.RecipientType.TO, internetAddresses(source.getRecipients(Message.RecipientType.TO)));
            message.setRecipients(javax.mail.Message.RecipientType.CC, internetAddresses(source.getRecipients(Message.RecipientType.CC)));
            message.setRecipients(javax.mail.Message.RecipientType.BCC, internetAddresses(source.getRecipients(Message.RecipientType.BCC)));
            // getHeader answers an empty array when there is none, so the loop is then skipped;
            // with several values, the last one stays.
            for (String inReplyTo : source.getHeader("In-Reply-To")) {
                message.setHeader("In-Reply-To", inReplyTo);
            }
            message.setSentDate(new java.util.Date());
            String text = source.getServerExtra() == null ? "" : source.getServerExtra();
            List<Part> attachments = new ArrayList<>();
            // Viewables are passed as null because the text is already in hand; only the
            // attachment list is filled.
            MessageExtractor.findViewablesAndAttachments(source, null, attachments);
            // With no attachments, the message is a single text part. Otherwise a multipart holds
            // the text first, then each attachment in list order.
            if (attachments.isEmpty()) {
                message.setText(text, "UTF-8");
            } else {
                MimeMultipart multipart = new MimeMultipart();
                javax.mail.internet.MimeBodyPart textPart = new javax.mail.internet.MimeBodyPart();
                textPart.setText(text, "UTF-8");
                multipart.addBodyPart(textPart);
                for (Part attachment : attachments) {
                    multipart.addBodyPart(toBodyPart(attachment));
                }
                message.setContent(multipart);
            }
            message.saveChanges();
            return message;
        } catch (javax.mail.MessagingException e) {
            // javax.mail errors go through toCoreException; an IOException comes from encoding an
            // address or writing an attachment body.
            throw toCoreException(e);
        } catch (IOException e) {
            throw new MessagingException("Unable to build the message", e);
        }
    }

    private static BodyPart toBodyPart(Part attachment) throws javax.mail.MessagingException, IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The whole attachment body is written into memory before it is wrapped.
        attachment.getBody().writeTo(content);
        javax.mail.internet.MimeBodyPart part = new javax.mail.internet.MimeBodyPart();
        // getMimeType is the content type before any ";". For example, "image/png; name=a.png"
        // gives "image/png"; with no content type, the part falls back to
        // application/octet-stream.
        String mimeType = attachment.getMimeType() == null ? "application/octet-stream" : attachment.getMimeType();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(content.toByteArray(), mimeType)));
        // The file name comes back out of the disposition: "attachment; filename=\"a.txt\"" gives
        // a.txt. It is RFC 2047-encoded in UTF-8 when it is not plain ASCII.
        String name = MimeUtility.getHeaderParameter(attachment.getDisposition(), "filename");
        if (name != null) {
            part.setFileName(javax.mail.internet.MimeUtility.encodeText(name, StandardCharsets.UTF_8.name(), null));
        }
        part.setDisposition(javax.mail.Part.ATTACHMENT);
        return part;
    }

    private static Address[] addresses(javax.mail.Address[] source) {
        if (source == null) {
            // A missing header gives an empty array, matching Message.getRecipients, which never
            // answers null.
            return new Address[0];
        }
        Address[] addresses = new Address[source.length];
        for (int i = 0; i < source.length; i++) {
            if (source[i] instanceof InternetAddress) {
                InternetAddress address = (InternetAddress) source[i];
                addresses[i] = new Address(address.getAddress(), address.getPersonal());
            } else {
                addresses[i] = new Address(source[i].toString(), null);
            }
        }
        return addresses;
    }

    private static InternetAddress[] internetAddresses(Address[] source) throws IOException {
        InternetAddress[] addresses = new InternetAddress[source.length];
        for (int i = 0; i < source.length; i++) {
            // This constructor encodes the display name in UTF-8 and can throw
            // UnsupportedEncodingException, which is why the method declares IOException.
            addresses[i] = new InternetAddress(source[i].getAddress(), source[i].getPersonal(), "UTF-8");
        }
        return addresses;
    }
}
