package com.drarezo.muc.api;

import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.Interceptor;

/**
 * What the MUC client is set up with: the app key, the MUC server's base URL, extra OkHttp
 * interceptors. Login listeners are called on the main thread.
 */
public class MucOption {
    public String appKey;
    public String host;
    public List<Interceptor> interceptors;

    public MucOption(String appKey, String host) {
        this.appKey = appKey;
        this.host = host;
    }

    public Scheduler getListenerScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
