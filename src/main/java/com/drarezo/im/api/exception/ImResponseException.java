package com.drarezo.im.api.exception;

/**
 * An IM request that got an error answer (or none) from the server.
 */
public class ImResponseException extends Exception {

    private final int code;

    public ImResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
