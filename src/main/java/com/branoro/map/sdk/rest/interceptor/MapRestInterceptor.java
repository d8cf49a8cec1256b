package com.branoro.map.sdk.rest.interceptor;

import androidx.annotation.NonNull;

import com.drarezo.muc.api.MucSdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the MAP and other app servers who asks: the app key and, once signed in, the MUC login's
 * user and session token (headers appKey, uid, empId, accessToken).
 */
public class MapRestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("appKey", MucSdk.appKey());
        String token = MucSdk.accessToken();
        if (token != null && !token.isEmpty()) {
            builder.header("accessToken", token).header("uid", MucSdk.uid());
            String empId = MucSdk.empId();
            if (empId != null) {
                builder.header("empId", empId);
            }
        }
        return chain.proceed(builder.build());
    }
}
