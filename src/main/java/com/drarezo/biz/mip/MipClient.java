package com.drarezo.biz.mip;

import com.branoro.job.SyncCalendarResult;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The MIP server (the user's schedule).
 */
public interface MipClient {

    /**
     * The schedule's changes since syncTime (0: all of it).
     */
    @GET("schedule/sync")
    Observable<Result<SyncCalendarResult>> getUserSync(@Query("syncTime") long syncTime);

    final class Default {
        private static MipClient api;
        private static String apiUrl;

        private Default() {
        }

        /**
         * The client for the current base host (a new one when the host setting changed).
         */
        public static synchronized MipClient api() {
            String url = BuildConfigHelper.baseHost() + "mip/v5/app/";
            if (api == null || !url.equals(apiUrl)) {
                api = new HttpClientFactory.Builder()
                        .baseUrl(url)
                        .client(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                        .create(MipClient.class);
                apiUrl = url;
            }
            return api;
        }
    }
}
