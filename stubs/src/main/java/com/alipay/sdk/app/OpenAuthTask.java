/*
 * Stand-in for the Alipay SDK's OpenAuthTask (the SDK is not served). There is no Alipay app
 * here to authorize with: every request answers the callback with NOT_INSTALLED.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        callback.onResult(NOT_INSTALLED, "Alipay is not installed", new Bundle());
    }
}
