package com.branoro.luckymoney.bean;

import android.content.Context;

import com.branoro.luckymoney.rest.LMRestClient;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import app.core.http.client.HttpClientFactory;
import okhttp3.OkHttpClient;

/**
 * The red-packet requests: a request bean becomes its parameters (sorted by name, null fields
 * left out), sent through the red-packet server's REST client with the user's MUC headers.
 */
public final class LMBean {
    /** The red-packet server's path under the app's base host. */
    private static final String PATH = "lm/v5/app/";
    private static volatile LMBean instance;

    private final Gson gson = new Gson();
    private LMRestClient restClient;
    private String restClientUrl;

    private LMBean() {
    }

    public static LMBean getInstance(Context context) {
        if (instance == null) {
            synchronized (LMBean.class) {
                if (instance == null) {
                    instance = new LMBean();
                }
            }
        }
        return instance;
    }

    public Map<String, String> createTreeMap(Object request) {
        Map<String, String> params = new TreeMap<>();
        JsonObject json = gson.toJsonTree(request).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (!entry.getValue().isJsonNull()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return params;
    }

    /**
     * The client for the current base host (a new one when the host setting changed).
     */
    public synchronized LMRestClient getRestClient() {
        String url = BuildConfigHelper.baseHost() + PATH;
        if (restClient == null || !url.equals(restClientUrl)) {
            restClient = new HttpClientFactory.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                    .create(LMRestClient.class);
            restClientUrl = url;
        }
        return restClient;
    }
}
