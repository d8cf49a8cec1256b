package com.melletix.k9.mail;

/**
 * How a connection to a mail server is secured.
 */
public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
