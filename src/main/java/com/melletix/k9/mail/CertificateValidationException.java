package com.melletix.k9.mail;

import java.security.cert.X509Certificate;

/**
 * The server's certificate chain is not trusted; the chain is kept so that the user may trust it.
 */
public class CertificateValidationException extends MessagingException {
    private final X509Certificate[] certChain;

    public CertificateValidationException(String message, X509Certificate[] certChain, Throwable cause) {
        super(message, cause);
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }
}
