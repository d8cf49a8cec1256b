package com.drarezo.im.rest;

import com.drarezo.im.api.model.GroupTypeInfo;

import com.drarezo.im.api.MIMClient;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.im.api.model.OnlineStatusResult;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.drarezo.im.core.request.OnlineStatusRequest;
import com.drarezo.im.model.DepartmentGroup;
import com.google.gson.JsonElement;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The IM REST server (MIMClient.getBuilder().immHost): the user's access, client configuration
 * and online status. Requests carry the signed-in account in the headers "uid", "appKey" and
 * "token".
 */
public final class ImRestHelper {

    interface Api {
        @GET("im/user/access")
        Observable<JsonElement> getAppAccess();

        @GET("im/user/access/byUid")
        Observable<JsonElement> getUserAppAccessByUid(@Query("appKey") String appKey, @Query("uid") String uid);

        @GET("im/user/cfgNetwork")
        Observable<ImResult<UserCfgNetwork>> getCfgNetwork();

        @GET("im/team/groupTypes")
        Observable<List<GroupTypeInfo>> getGroupTypeList();

        @POST("im/user/onlineStatus")
        Observable<OnlineStatusResult> onlineStatus(@Body OnlineStatusRequest request);

        @GET("im/team/deptGroups")
        Observable<List<DepartmentGroup>> getDeptGroupList();

        @POST("im/team/deptGroups/create")
        Observable<TeamInfo> createDeptGroup(@Query("deptId") String deptId);

        @POST("im/team/head")
        Observable<JsonElement> uploadTeamHead(@Query("teamId") String teamId, @Body RequestBody image);
    }

    private static final ImRestHelper INSTANCE = new ImRestHelper();

    private Api api;
    private String apiHost;

    public static ImRestHelper getInstance() {
        return INSTANCE;
    }

    private synchronized Api api() {
        String host = MIMClient.getBuilder().immHost;
        if (api == null || !host.equals(apiHost)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder b = chain.request().newBuilder();
                header(b, "uid", MucSdk.uid(), MIMClient.getUsername());
                header(b, "appKey", MucSdk.appKey(), MIMClient.getAppKey());
                header(b, "token", MucSdk.accessToken(), MIMClient.getBuilder().token);
                return chain.proceed(b.build());
            }).build();
            api = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiHost = host;
        }
        return api;
    }

    /**
     * The signed-in account, which a screen's resume hands on to the IM client (the main screen
     * asks for the group types at sign-in, before that resume), else the IM client's.
     */
    private static void header(Request.Builder b, String name, String signedIn, String imClient) {
        if (signedIn != null || imClient != null) {
            b.header(name, signedIn != null ? signedIn : imClient);
        }
    }

    public Observable<JsonElement> getAppAccess() {
        return api().getAppAccess();
    }

    public Observable<JsonElement> getUserAppAccessByUid(String appKey, String uid) {
        return api().getUserAppAccessByUid(appKey, uid);
    }

    public Observable<ImResult<UserCfgNetwork>> getCfgNetwork() {
        return api().getCfgNetwork();
    }

    /** The group types the IM server offers. */
    public Observable<List<GroupTypeInfo>> getGroupTypeList() {
        return api().getGroupTypeList();
    }

    /**
     * The online status of users given as "uid@appKey", for the screen named by position.
     */
    public Observable<OnlineStatusResult> onlineStatus(String token, String position, List<String> ukeys) {
        return api().onlineStatus(new OnlineStatusRequest(token, position, ukeys));
    }

    /** The signed-in user's departments, each with its department group if it has one. */
    public Observable<List<DepartmentGroup>> getDeptGroupList() {
        return api().getDeptGroupList();
    }

    /** Creates the department group of deptId, with the department's users as members. */
    public Observable<TeamInfo> createDeptGroup(String deptId) {
        return api().createDeptGroup(deptId);
    }

    /** Uploads a group's head image; answers the address it is served from. */
    public Observable<String> uploadTeamHead(String teamId, java.io.File image) {
        return api().uploadTeamHead(teamId, RequestBody.create(MediaType.parse("image/*"), image))
                .map(answer -> answer.getAsJsonObject().get("url").getAsString());
    }
}
