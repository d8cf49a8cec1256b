package com.melletix.k9.mail;

/**
 * One part of a message: a text or an attachment. serverExtra is the part's server-side key
 * (for the Exchange gateway, the attachment's link).
 */
public interface Part {
    String getServerExtra();

    String getContentType();

    String getDisposition();

    String getMimeType();

    Body getBody();
}
