package com.drarezo.im.api.exception;

import com.drarezo.log.MLog;

import io.reactivex.functions.Consumer;

/**
 * The error consumer of an IM request's stream: an error answer of the IM server
 * (ImResponseException) goes to onError with its code and message, any other failure to
 * onOtherError, which logs it.
 */
public abstract class ImExceptionConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof ImResponseException) {
            onError(String.valueOf(((ImResponseException) throwable).getCode()), throwable.getMessage());
        } else {
            onOtherError(throwable);
        }
    }

    public abstract void onError(String errorCode, String msg);

    public void onOtherError(Throwable throwable) {
        MLog.e(throwable);
    }
}
