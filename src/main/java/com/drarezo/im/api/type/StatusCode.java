package com.drarezo.im.api.type;

import java.io.Serializable;

/**
 * The state of the IM connection, as MIMClient reports it to its StatusListeners. A failed login
 * also carries the server's reason, so LOGIN_FAILED instances differ in {@link #getReason()} but
 * compare equal to {@link #LOGIN_FAILED}.
 */
public final class StatusCode implements Serializable {

    /** Reason a login answer gives when the token is no longer valid. */
    public static final int REASON_INVALID_TOKEN = 401;
    /** Reason a login answer gives when the account is bound to another device. */
    public static final int REASON_BIND_ERROR = 403;

    public static final StatusCode UNLOGIN = new StatusCode(0, 0);
    public static final StatusCode CONNECTING = new StatusCode(1, 0);
    public static final StatusCode LOGINING = new StatusCode(2, 0);
    public static final StatusCode LOGIN_SUCCESS = new StatusCode(3, 0);
    public static final StatusCode DISCONNECT = new StatusCode(4, 0);
    public static final StatusCode LOGIN_FAILED = new StatusCode(5, 0);
    public static final StatusCode KICKED = new StatusCode(6, 0);

    private final int code;
    private final int reason;

    private StatusCode(int code, int reason) {
        this.code = code;
        this.reason = reason;
    }

    /** A LOGIN_FAILED carrying the reason code of the server's login answer. */
    public static StatusCode loginFailed(int reason) {
        return new StatusCode(LOGIN_FAILED.code, reason);
    }

    public int getCode() {
        return code;
    }

    public int getReason() {
        return reason;
    }

    public boolean isInvalidToken() {
        return code == LOGIN_FAILED.code && reason == REASON_INVALID_TOKEN;
    }

    public boolean isBindError() {
        return code == LOGIN_FAILED.code && reason == REASON_BIND_ERROR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusCode && ((StatusCode) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "StatusCode{" + code + (reason != 0 ? "," + reason : "") + "}";
    }
}
