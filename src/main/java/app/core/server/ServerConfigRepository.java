package app.core.server;

import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.sysconfig.ServerInfoResult;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.McPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The server configuration (servers scope) that the splash fetches: its REST client, and the
 * last answer kept in the preferences so that the next start has it before the fetch returns.
 */
public final class ServerConfigRepository {
    private static final String KEY_SERVERS = "servers_scope_result";
    private static Api api;

    private ServerConfigRepository() {
    }

    public interface Api {
        /**
         * The configuration entries for a platform ("android"), an app and its version.
         */
        @GET("config/v5/app/servers/scope")
        Observable<Result<List<ServerInfoResult>>> getServersScope(@Query("platform") String platform,
                                                                   @Query("appKey") String appKey,
                                                                   @Query("version") String version);
    }

    public static synchronized Api api() {
        if (api == null) {
            api = new HttpClientFactory.Builder()
                    .baseUrl(BuildConfigHelper.baseHost())
                    .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                    .create(Api.class);
        }
        return api;
    }

    public static void saveServersResult(Result<List<ServerInfoResult>> result) {
        McPreferences.getDefault().putString(KEY_SERVERS, new Gson().toJson(result.getData()));
    }

    /**
     * The entries of the last successful fetch, or null before the first one.
     */
    public static List<ServerInfoResult> savedServers() {
        try {
            String json = McPreferences.getDefault().getString(KEY_SERVERS, null);
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, new TypeToken<List<ServerInfoResult>>() {
                }.getType());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }
}
