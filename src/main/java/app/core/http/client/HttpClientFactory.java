/*
 * Builds Retrofit services from a base URL, an optional OkHttp builder, an optional Gson and a
 * logging switch, all set through Builder. The setters only store values, and create turns them
 * into one service interface.
 */
package app.core.http.client;

import com.drarezo.log.MLog;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the app's Retrofit REST clients: a base URL, an OkHttp builder with the caller's
 * interceptors, Gson for the bodies, RxJava 2 for the calls, and a log of each request unless
 * turned off.
 */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    /**
     * The setters may be called in any order and create may be called more than once. Each create
     * builds a fresh OkHttp client and Retrofit.
     */
    public static class Builder {
        private String baseUrl;
        private OkHttpClient.Builder client;
        private Gson gson;
        /**
         * On unless withLog(false) is called.
         */
        private boolean log = true;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient.Builder client) {
            this.client = client;
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder withLog(boolean log) {
            this.log = log;
            return this;
        }

        public <T> T create(Class<T> service) {
            // The caller's builder is built and copied, so the logging interceptor is added to the
            // copy only. Calling create twice therefore never stacks two loggers on the caller's
            // builder.
            OkHttpClient.Builder okHttp = client != null ? client.build().newBuilder() : new OkHttpClient.Builder();
            if (log) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(MLog::d);
                // BASIC logs each request line and each response's code and time, without headers
                // or bodies.
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                okHttp.addInterceptor(logging);
            }
            // Retrofit rejects a null base URL or one that does not end in '/'. A missing gson
            // falls back to a default Gson.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttp.build())
                    .addConverterFactory(GsonConverterFactory.create(gson != null ? gson : new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
