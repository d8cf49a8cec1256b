package app.core.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import java.util.Map;

/**
 * Pays an Alipay order (payInfo, the order string a page's server signed) with the Alipay SDK, off
 * the main thread; the outcome is told to the user (and the page's server learns it from Alipay).
 */
public class AlipayPayHelper {
    /** Alipay's resultStatus of a paid order. */
    public static final String PAID = "9000";
    private final Activity activity;

    public AlipayPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void pay(Activity activity, String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            return;
        }
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
            String status = result.get("resultStatus");
            MLog.i("Alipay pay: " + status + " " + result.get("memo"));
            if (!PAID.equals(status)) {
                this.activity.runOnUiThread(() -> ToastUtils.showShort(this.activity.getApplicationContext(), result.get("memo")));
            }
        }, "alipay-pay").start();
    }
}
