package com.drarezo.http.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server the app's language (the locale of the context's configuration) in an
 * Accept-Language header, so that its messages come back in that language.
 */
public class McLanguageInterceptor implements Interceptor {
    private final Context context;

    public McLanguageInterceptor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        Request request = chain.request().newBuilder()
                .header("Accept-Language", locale.toLanguageTag())
                .build();
        return chain.proceed(request);
    }
}
