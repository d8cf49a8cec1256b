package com.branoro.map.sdk.rest;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PageInfo;
import com.branoro.map.sdk.rest.result.UserTagResult;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The MAP (module and workplace) server's REST calls. The user is told by MapRestInterceptor's
 * headers.
 */
public interface MapRestClient {

    /** The workplace page config of the app appId, page pageCode. */
    @GET("map/v5/app/page/info")
    Observable<Result<PageInfo>> getPageInfo(@Query("appId") String appId, @Query("pageCode") String pageCode);

    /** The user's tags of the page config configId, in the user's order. */
    @GET("map/v5/app/tag/user")
    Observable<Result<UserTagResult>> getUserTags(@Query("configId") String configId);

    /** Every tag the page config offers. */
    @GET("map/v5/app/tag/all")
    Observable<Result<UserTagResult>> getAllTags(@Query("configId") String configId);

    /** Saves the user's tags (ids, comma-separated, in order); fails when the page can't be edited. */
    @FormUrlEncoded
    @POST("map/v5/app/tag/user")
    Observable<Result<Object>> saveUserTags(@Field("configId") String configId, @Field("tagIds") String tagIds);

    /** The modules of one tag. */
    @GET("map/v5/app/tag/widgets")
    Observable<Result<List<ModuleInfo>>> getTagWidgets(@Query("configId") String configId, @Query("tagId") String tagId);

    /** The modules the user may use. */
    @GET("map/v5/app/widgets")
    Observable<Result<List<ModuleInfo>>> getWidgets();

    /** One module; fails when the user may not use it. */
    @GET("map/v5/app/widget")
    Observable<Result<ModuleInfo>> getWidget(@Query("identifier") String identifier);

    @FormUrlEncoded
    @POST("map/v5/app/favorite")
    Observable<Result<Object>> addFavorite(@Field("identifier") String identifier);

    /** A module's package (zip). */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
