package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.http.error.McHttpException;
import com.drarezo.im.api.type.StatusCode;

import java.io.IOException;

/**
 * Turns server error codes and errors into the text shown to the user: the string
 * "net_error_<code>" where the app has one, else the server's own message, else a general text
 * with the code; and the text of an IM connection state.
 */
public final class ErrorTipBean {
    private ErrorTipBean() {
    }

    public static String getErrorMsg(Context context, String code, String msg) {
        int id = context.getResources().getIdentifier("net_error_" + code, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return context.getString(com.branoro.connect.R.string.net_error_unknown, code);
    }

    public static String getErrorMsg(Context context, Throwable throwable) {
        if (throwable instanceof McHttpException) {
            McHttpException e = (McHttpException) throwable;
            return getErrorMsg(context, String.valueOf(e.getErrorCode()), e.getMessage());
        }
        if (throwable instanceof IOException) {
            return context.getString(com.branoro.connect.R.string.net_error_network);
        }
        String msg = throwable != null ? throwable.getMessage() : null;
        return !TextUtils.isEmpty(msg) ? msg : context.getString(com.branoro.connect.R.string.net_error_unknown, "");
    }

    /**
     * What an IM connection state (kicked out, refused login) means to the user.
     */
    public static String getErrMsg(Context context, StatusCode statusCode) {
        if (StatusCode.KICKED.equals(statusCode)) {
            return context.getString(com.branoro.connect.R.string.net_im_kicked);
        }
        if (statusCode.isBindError()) {
            return context.getString(com.branoro.connect.R.string.net_im_bind_error);
        }
        if (statusCode.isInvalidToken()) {
            return context.getString(com.branoro.connect.R.string.net_im_invalid_token);
        }
        return context.getString(com.branoro.connect.R.string.net_im_failed, String.valueOf(statusCode.getReason()));
    }
}
