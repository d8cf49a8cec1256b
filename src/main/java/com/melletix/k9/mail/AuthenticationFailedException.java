package com.melletix.k9.mail;

/**
 * The server refused the account's credentials. exResult is the server's own answer when it gave
 * one (the Exchange gateway's {"code", "msg"}), else null.
 */
public class AuthenticationFailedException extends MessagingException {
    public final ExResult exResult;

    public AuthenticationFailedException(String message, ExResult exResult) {
        super(message);
        this.exResult = exResult;
    }

    /**
     * The server's answer to a refused request.
     */
    public static class ExResult {
        public int code;
        public String msg;

        /**
         * The text shown to the user.
         */
        public String toPrintString() {
            return msg + " (" + code + ")";
        }
    }
}
