package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.log.MLog;

import com.drarezo.base.BaseApplication;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ErrorTipBean;

import io.reactivex.observers.DisposableObserver;

/**
 * The app's observer: a value goes to onSuccess; an error (or an exception thrown by onSuccess)
 * is shown as a toast when showToast says so, reported, and handed to onFailed; onFinal runs
 * last on completion and on error.
 */
public abstract class McObserver<T> extends DisposableObserver<T> {
    private final Context context;

    public McObserver(Context context) {
        this.context = context != null ? context : BaseApplication.getInstance();
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);

    public void report(Context context, Throwable e) {
        MLog.e(e);
    }

    public void onFinal() {
    }

    /**
     * Whether an error is shown to the user as a toast (ErrorTipBean's message for it).
     */
    public boolean showToast(Throwable e) {
        return false;
    }

    @Override
    public final void onNext(T t) {
        try {
            onSuccess(t);
        } catch (Exception e) {
            dispose();
            onError(e);
        }
    }

    @Override
    public final void onError(Throwable e) {
        if (showToast(e)) {
            ToastUtils.showShort(context, ErrorTipBean.getErrorMsg(context, e));
        }
        report(context, e);
        onFailed(e);
        onFinal();
    }

    @Override
    public final void onComplete() {
        onFinal();
    }
}
