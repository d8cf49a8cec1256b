package app.core.mop.manager;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.branoro.commonui.CommonApplication;
import com.google.gson.JsonObject;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The MOP (mobile operation platform) client: reports what the user does (a login, an opened H5
 * module) to the MOP server (BuildConfigHelper.baseHost() + "mop/v5/app/"), each report with the
 * device and the employee that setup's fetcher gives.
 */
public final class MopManager {
    private static final MopManager INSTANCE = new MopManager();

    private volatile MopFetcher fetcher;
    private MopClient client;

    private interface MopClient {
        @POST("event/report")
        Observable<Result<Object>> report(@Body JsonObject event);
    }

    private MopManager() {
    }

    public static MopManager getInstance() {
        return INSTANCE;
    }

    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * The user signed in.
     */
    public void onLogin() {
        JsonObject event = new JsonObject();
        event.addProperty("action", "login");
        report(event);
    }

    /**
     * Sends the event (with "deviceId" and "empId" added) in the background; nothing is sent
     * before setup.
     */
    public void report(JsonObject event) {
        MopFetcher f = fetcher;
        if (f == null) {
            MLog.e("MopManager: report before setup");
            return;
        }
        event.addProperty("deviceId", f.fetchDeviceId(CommonApplication.getApp()));
        event.addProperty("empId", f.fetchEmpId());
        client().report(event).subscribeOn(Schedulers.io()).subscribe(result -> {
            if (!result.isSuccess()) {
                MLog.e("MopManager: report refused: " + result.getMsg());
            }
        }, MLog::e);
    }

    private synchronized MopClient client() {
        if (client == null) {
            client = new HttpClientFactory.Builder()
                    .baseUrl(BuildConfigHelper.baseHost() + "mop/v5/app/")
                    .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                    .create(MopClient.class);
        }
        return client;
    }
}
