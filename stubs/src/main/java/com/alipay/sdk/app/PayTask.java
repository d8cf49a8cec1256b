/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served). There is no Alipay service
 * here, so nothing is ever paid: every payment answers resultStatus "4000" (payment failed) with
 * a memo that says why, as the SDK answers when it can't reach Alipay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Pays the order (orderInfo, signed by the merchant's server); resultStatus, memo, result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "no order" : "Alipay is not available on this device");
        result.put("result", "");
        return result;
    }
}
