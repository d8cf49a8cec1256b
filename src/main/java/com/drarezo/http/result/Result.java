package com.drarezo.http.result;

import com.drarezo.http.error.McHttpException;
import com.google.gson.Gson;

/**
 * The envelope of every answer of the app's REST servers: {"code", "msg", "data"}. Code 0 is
 * success.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    /**
     * A result that carries nothing and is not a success, for streams that must go on after an
     * error.
     */
    public static <T> Result<T> empty() {
        Result<T> result = new Result<>();
        result.code = -1;
        return result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Whether this is a success; with throwError, a failure is thrown instead as an
     * McHttpException with the code, message and data.
     */
    public boolean check(boolean throwError) throws McHttpException {
        if (!isSuccess() && throwError) {
            throw new McHttpException(code, msg, data);
        }
        return isSuccess();
    }

    /**
     * The result as the JSON it came in.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
