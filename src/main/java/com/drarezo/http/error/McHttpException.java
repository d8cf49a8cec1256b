package com.drarezo.http.error;

/**
 * A server answer whose Result is not a success: its code, its message and the data it carried.
 */
public class McHttpException extends Exception {
    private final int errorCode;
    private final Object data;

    public McHttpException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public McHttpException(int errorCode, String message, Object data) {
        super(message);
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getData() {
        return data;
    }
}
