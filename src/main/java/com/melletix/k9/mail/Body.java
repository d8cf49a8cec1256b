package com.melletix.k9.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content of a part.
 */
public interface Body {
    void writeTo(OutputStream out) throws IOException, MessagingException;
}
