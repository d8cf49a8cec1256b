package com.drarezo.muc.rx;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Retries a request that failed on the network (an IOException) up to twice more; a server's
 * answer, failed or not, is passed on as it is.
 */
public class Retry<T> implements ObservableTransformer<T, T> {
    private static final int TIMES = 2;

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.retry(TIMES, e -> e instanceof IOException);
    }
}
