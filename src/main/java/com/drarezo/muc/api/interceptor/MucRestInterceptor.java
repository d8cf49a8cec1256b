package com.drarezo.muc.api.interceptor;

import androidx.annotation.NonNull;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.DeviceHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the app's servers who asks: the app key, the device, and, once signed in, the user and
 * the session token of the MUC login (headers appKey, deviceId, uid, empId, accessToken).
 */
public class MucRestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("appKey", MucSdk.appKey())
                .header("deviceId", DeviceHelper.deviceId(MucSdk.getInstance().getContext()));
        String token = MucSdk.accessToken();
        if (!token.isEmpty()) {
            builder.header("accessToken", token)
                    .header("uid", MucSdk.uid());
            String empId = MucSdk.empId();
            if (empId != null) {
                builder.header("empId", empId);
            }
        }
        return chain.proceed(builder.build());
    }
}
