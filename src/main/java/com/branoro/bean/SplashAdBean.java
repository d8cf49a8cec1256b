package com.branoro.bean;

import android.text.TextUtils;

import com.drarezo.base.McLifecycleProvider;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;

/**
 * The splash screen's advertisement: fetched from the MAS server after a login and kept in
 * ConfigBean, read by the splash at the next start (shown within its time window).
 */
public final class SplashAdBean {
    private static final String KEY = "sys_start_advertisement";

    private SplashAdBean() {
    }

    interface Api {
        /**
         * The app's current start advertisement, or no data.
         */
        @GET("advertisement/start")
        Observable<Result<Ad>> start();
    }

    static final class Ad {
        String url;
        String link;
        String title;
        /** seconds; 0 = no countdown */
        int duration;
        boolean canSkip;
        long startTime;
        long endTime;
    }

    private static Ad ad() {
        String json = ConfigBean.getInstance().get(KEY);
        try {
            return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Ad.class);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /**
     * Whether there is an advertisement whose time window holds now.
     */
    public static boolean inExpriedTime() {
        Ad ad = ad();
        long now = System.currentTimeMillis();
        return ad != null && now >= ad.startTime && now <= ad.endTime;
    }

    public static int duration() {
        Ad ad = ad();
        return ad != null ? ad.duration : 0;
    }

    public static String url() {
        Ad ad = ad();
        return ad != null ? ad.url : null;
    }

    public static String link() {
        Ad ad = ad();
        return ad != null && ad.link != null ? ad.link : "";
    }

    public static String title() {
        Ad ad = ad();
        return ad != null ? ad.title : null;
    }

    public static boolean canSkip() {
        Ad ad = ad();
        return ad != null && ad.canSkip;
    }

    /**
     * Fetches the advertisement for the next start (bound to the screen's lifecycle when given).
     */
    public static void refreshStartAdvertisement(McLifecycleProvider provider) {
        Observable<Result<Ad>> call = new HttpClientFactory.Builder()
                .baseUrl(BuildConfigHelper.masApi())
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                .create(Api.class)
                .start()
                .subscribeOn(Schedulers.io());
        if (provider != null) {
            call = call.compose(provider.bindToLifecycle());
        }
        call.subscribe(result -> {
            if (result.isSuccess()) {
                ConfigBean.getInstance().config(KEY, result.getData() != null ? new Gson().toJson(result.getData()) : "");
            }
        }, MLog::e);
    }
}
