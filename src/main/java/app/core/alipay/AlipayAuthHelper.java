package app.core.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks Alipay to authorize the user for a page (query, the auth URL's query the page built),
 * through the Alipay SDK's account authorization; a refusal or failure is told to the user.
 */
public class AlipayAuthHelper {
    private final Activity activity;

    public AlipayAuthHelper(Activity activity) {
        this.activity = activity;
    }

    public void openAuthScheme(Activity activity, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        new OpenAuthTask(activity).execute(activity.getPackageName() + ".alipay.auth", OpenAuthTask.BizType.AccountAuth, params,
                (resultCode, memo, bundle) -> {
                    MLog.i("Alipay auth: " + resultCode + " " + memo);
                    if (resultCode != OpenAuthTask.OK) {
                        ToastUtils.showShort(this.activity.getApplicationContext(), memo);
                    }
                }, true);
    }
}
