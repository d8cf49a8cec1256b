package com.drarezo.muc.rx;

import com.drarezo.http.error.McHttpException;
import com.drarezo.muc.api.MucSdk;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: when a request fails because the session token is no longer valid (code 401),
 * logs in again once with the stored login and then repeats the request; any other failure, a
 * second one, or a failed re-login ends it.
 */
public class RequestReLoginFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    private static final int TOKEN_INVALID = 401;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        AtomicBoolean reLoggedIn = new AtomicBoolean();
        return errors.flatMap(e -> {
            if (isTokenInvalid(e) && MucSdk.canLogin() && reLoggedIn.compareAndSet(false, true)) {
                return MucSdk.getInstance().autoLogin();
            }
            return Observable.error(e);
        });
    }

    private static boolean isTokenInvalid(Throwable e) {
        return (e instanceof McHttpException && ((McHttpException) e).getErrorCode() == TOKEN_INVALID)
                || (e instanceof HttpException && ((HttpException) e).code() == TOKEN_INVALID);
    }
}
