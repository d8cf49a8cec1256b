package com.branoro.map.sdk;

import android.content.Context;

import com.drarezo.util.BuildConfigHelper;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry of the MAP (modules and workplace) module: its REST client on the app's base host.
 */
public final class MapSDK {
    private static MapRestClient restClient;
    private static String restHost;

    private MapSDK() {
    }

    /** The REST client, made again when the base host has changed. */
    public static synchronized MapRestClient provideMapRestClient(Context context) {
        String host = BuildConfigHelper.baseHost();
        if (restClient == null || !host.equals(restHost)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new MapRestInterceptor())
                    .build();
            restClient = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(MapRestClient.class);
            restHost = host;
        }
        return restClient;
    }
}
