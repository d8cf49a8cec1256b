package com.drarezo.main.event;

/** EventBus event (posted sticky): the MUC login failed with this error code and message. */
public class MucFailedEvent {

    private final String code;
    private final String msg;

    public MucFailedEvent(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
