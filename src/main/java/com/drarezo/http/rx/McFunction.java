package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For concatMap: passes a successful Result on and turns any other into an McHttpException with
 * the Result's code, message and data.
 */
public class McFunction<T> implements Function<Result<T>, ObservableSource<Result<T>>> {

    /**
     * The callers' context; unwrapping a Result needs none.
     */
    public McFunction(Context context) {
    }

    @Override
    public ObservableSource<Result<T>> apply(Result<T> result) {
        if (result.isSuccess()) {
            return Observable.just(result);
        }
        return Observable.error(new McHttpException(result.getCode(), result.getMsg(), result.getData()));
    }
}
