package com.drarezo.mam;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.branoro.map.sdk.rest.result.DataEraseInfo;

import java.util.List;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The MAM (mobile app management) server's client (BuildConfigHelper.baseHost() +
 * "mam/v5/app/"): remote data erase orders for this device, and plain GETs of module URLs.
 */
public final class MamSdk {
    private static RestClient restClient;

    private MamSdk() {
    }

    public interface RestClient {
        /**
         * The erase orders waiting for this device and app.
         */
        @GET("dataErase/waitingExecute")
        Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

        @FormUrlEncoded
        @POST("dataErase/complete")
        Observable<Result> dataEraseComplete(@Field("id") String id);

        @FormUrlEncoded
        @POST("dataErase/error")
        Observable<Result> dataEraseError(@Field("id") String id, @Field("errorMsg") String errorMsg);

        /**
         * A GET of any URL whose answer is a Result (e.g. a module's task count).
         */
        @GET
        Observable<Result<Object>> getFromUrl(@Url String url);
    }

    public static synchronized RestClient restClient() {
        if (restClient == null) {
            restClient = new HttpClientFactory.Builder()
                    .baseUrl(BuildConfigHelper.baseHost() + "mam/v5/app/")
                    .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                    .create(RestClient.class);
        }
        return restClient;
    }
}
