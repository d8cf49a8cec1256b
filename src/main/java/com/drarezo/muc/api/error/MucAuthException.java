package com.drarezo.muc.api.error;

/**
 * There is no stored login: nobody has signed in on this device, or the login was cleared.
 */
public class MucAuthException extends RuntimeException {
    public MucAuthException() {
        super("not logged in");
    }
}
