/*
 * A lazily created singleton that holds two Retrofit SearchClient instances. One targets the app
 * API host from BuildConfigHelper, and the other targets the IMM host from MIMClient's builder.
 * Each client is built once, on its first request, and cached in a public field, so later calls
 * return the same object. The Context passed on the first call is the one kept by
 * McLanguageInterceptor; contexts passed later are ignored. Both clients share one logging
 * interceptor, which writes full request and response bodies to Logcat in debug builds only.
 */
package com.drarezo.search.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.drarezo.base.BuildConfig;

import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.im.api.MIMClient;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;

import app.core.http.client.HttpClientFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class SearchNetManager {
    public static SearchNetManager mSearchNetManager;

    public static SearchNetManager getInstance() {
        if (mSearchNetManager == null) {
            mSearchNetManager = new SearchNetManager();
        }
        return mSearchNetManager;
    }

    public SearchClient mSearchClient;
    public SearchClient mIMMClient;

    /**
     * Shared by both clients. Its level is set again to BODY each time a client is built.
     */
    public HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @SuppressLint("UsingALog")
        @Override
        public void log(String message) {
            if (BuildConfig.DEBUG) {
                Log.d("star", "=========" + message);
            }
        }
    });

    public SearchClient getClient(Context context) {
        if (mSearchClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // The logger is an application interceptor, so it sees the request before the network
            // interceptors add their headers.
            builder.addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context))
                    .addInterceptor(httpLoggingInterceptor);
            // The base URL is read once, so a later change in the API host does not reach the
            // cached client.
            String API = BuildConfigHelper.Companion.api();
            mSearchClient = new HttpClientFactory.Builder().client(builder).baseUrl(API).create(SearchClient.class);
        }
        return mSearchClient;
    }

    public SearchClient getIMMClient(Context context) {
        if (mIMMClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context))
                    .addInterceptor(httpLoggingInterceptor);
            // Same interface, different host, so any of the three endpoints can be called on
            // either client.
            String API = MIMClient.getBuilder().immHost;
            mIMMClient = new HttpClientFactory.Builder().client(builder).baseUrl(API).create(SearchClient.class);
        }
        return mIMMClient;
    }
}
