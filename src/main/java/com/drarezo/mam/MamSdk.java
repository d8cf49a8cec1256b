package com.drarezo.mam;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.branoro.map.sdk.rest.result.AddMailAccountBean;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.DeleteMailBean;
import com.branoro.map.sdk.rest.result.MailAccountData;
import com.branoro.map.sdk.rest.result.MailConfig;

import java.util.List;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The MAM (mobile app management) server's client (BuildConfigHelper.baseHost() +
 * "mam/v5/app/"): remote data erase orders for this device, plain GETs of module URLs, the mail
 * server configurations the app offers (sysClient) and the user's stored mail accounts
 * (mailClient), all signed in through the MUC headers.
 */
public final class MamSdk {
    private static RestClient restClient;
    private static SysClient sysClient;
    private static MailClient mailClient;

    private MamSdk() {
    }

    public interface RestClient {
        /**
         * The erase orders waiting for this device and app.
         */
        @GET("dataErase/waitingExecute")
        Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

        @FormUrlEncoded
        @POST("dataErase/complete")
        Observable<Result> dataEraseComplete(@Field("id") String id);

        @FormUrlEncoded
        @POST("dataErase/error")
        Observable<Result> dataEraseError(@Field("id") String id, @Field("errorMsg") String errorMsg);

        /**
         * A GET of any URL whose answer is a Result (e.g. a module's task count).
         */
        @GET
        Observable<Result<Object>> getFromUrl(@Url String url);
    }

    public interface SysClient {
        /**
         * The mail server configurations the user may add mail accounts with.
         */
        @GET("sys/multiEmailConfig")
        Observable<Result<List<MailConfig>>> getMultiEmailConfig();
    }

    public interface MailClient {
        /**
         * The user's stored mail accounts.
         */
        @GET("mail/list")
        Observable<Result<List<MailAccountData>>> getMailList();

        /**
         * Stores a mail account of the user (an address stored before is replaced).
         */
        @POST("mail/add")
        Observable<Result<Object>> addMailData(@Body AddMailAccountBean bean);

        /**
         * Removes a stored mail account of the user; data is the address.
         */
        @POST("mail/delete")
        Observable<Result<String>> delMailData(@Body DeleteMailBean bean);
    }

    private static <T> T create(Class<T> service) {
        return new HttpClientFactory.Builder()
                .baseUrl(BuildConfigHelper.baseHost() + "mam/v5/app/")
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                .create(service);
    }

    public static synchronized RestClient restClient() {
        if (restClient == null) {
            restClient = create(RestClient.class);
        }
        return restClient;
    }

    public static synchronized SysClient sysClient() {
        if (sysClient == null) {
            sysClient = create(SysClient.class);
        }
        return sysClient;
    }

    public static synchronized MailClient mailClient() {
        if (mailClient == null) {
            mailClient = create(MailClient.class);
        }
        return mailClient;
    }
}
