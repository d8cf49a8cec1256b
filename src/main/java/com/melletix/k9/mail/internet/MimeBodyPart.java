/*
 * An immutable Part whose four values are fixed by the constructor. JavaMailMessages builds one
 * for each attachment it reads, and MessageExtractor builds one for a message's text.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Part;

/**
 * One part of a message (an attachment): its headers' values and its body.
 */
public class MimeBodyPart implements Part {
    private final Body body;
    private final String contentType;
    private final String disposition;
    private final String serverExtra;

    public MimeBodyPart(Body body, String contentType, String disposition, String serverExtra) {
        this.body = body;
        this.contentType = contentType;
        this.disposition = disposition;
        this.serverExtra = serverExtra;
    }

    @Override
    public String getServerExtra() {
        return serverExtra;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getDisposition() {
        return disposition;
    }

    @Override
    public String getMimeType() {
        // The MIME type is the content type up to the first ";", trimmed: "text/html;
        // charset=utf-8" gives "text/html". A null content type gives null.
        return MimeUtility.getHeaderParameter(contentType, null);
    }

    @Override
    public Body getBody() {
        return body;
    }
}
