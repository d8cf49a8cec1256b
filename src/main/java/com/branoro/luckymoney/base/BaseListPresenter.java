package com.branoro.luckymoney.base;

import android.content.Context;

import com.drarezo.base.BaseFragment;
import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.ObservableTransformer;

/**
 * Loads a list page by page for a Callback (a screen). Requests composed with bindToLifecycle
 * end with the screen when the callback is a screen with a lifecycle (BaseActivity, BaseFragment).
 */
public abstract class BaseListPresenter<T, CB extends BaseListPresenter.Callback<T>> {
    private final Context applicationContext;
    private final CB callback;
    private int pageSize = 20;

    public BaseListPresenter(Context context, CB callback) {
        this.applicationContext = context.getApplicationContext();
        this.callback = callback;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public CB getCallback() {
        return callback;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Loads page pageIndex (the first is 1); isRefresh when the list starts again from it.
     */
    public abstract void loadData(int pageIndex, boolean isRefresh);

    /**
     * Loads the list's summary, for lists that have one.
     */
    public void loadStatistics() {
    }

    public <X> ObservableTransformer<X, X> bindToLifecycle() {
        if (callback instanceof LifecycleProvider) {
            return ((LifecycleProvider<?>) callback).bindToLifecycle();
        }
        if (callback instanceof BaseFragment) {
            return ((BaseFragment) callback).bindToLifecycle();
        }
        return upstream -> upstream;
    }

    public interface Callback<T> {
        void onLoadDataFinish(T data, int pageIndex, boolean isRefresh);

        void onLoadDataFailed(int pageIndex, boolean isRefresh);
    }
}
