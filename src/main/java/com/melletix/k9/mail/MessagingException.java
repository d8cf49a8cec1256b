package com.melletix.k9.mail;

/**
 * A failure of the mail core; a permanent one is not worth retrying. An IOException, so that
 * the Exchange REST interceptor (an OkHttp interceptor) can raise an authentication failure.
 */
public class MessagingException extends java.io.IOException {
    private boolean permanentFailure;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessagingException(String message, boolean permanentFailure, Throwable cause) {
        super(message, cause);
        this.permanentFailure = permanentFailure;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }

    public void setPermanentFailure(boolean permanentFailure) {
        this.permanentFailure = permanentFailure;
    }
}
