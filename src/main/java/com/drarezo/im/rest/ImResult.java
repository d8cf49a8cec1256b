package com.drarezo.im.rest;

/**
 * The JSON answer of the IM REST server: {code, msg, data}; code 0 is success.
 */
public class ImResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
