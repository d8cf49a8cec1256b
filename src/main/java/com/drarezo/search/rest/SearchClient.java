/*
 * Retrofit service definitions, each returning an RxJava Observable. searchRoam posts a
 * SearchRequest as the JSON body. The two GET calls page through roaming chat messages 20 at a
 * time, with fixed query parameters. Each path is relative, so it resolves against whichever base
 * URL SearchNetManager built the client with.
 */
package com.drarezo.search.rest;

import com.drarezo.http.result.Result;
import com.drarezo.im.api.model.ImBizMessage;
import com.drarezo.im.rest.ImResult;
import com.drarezo.search.bean.RoamSearchResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchClient {
    /**
     * 搜漫游消息
     */
    @POST("imm/v5/app/messages/search")
    Observable<Result<RoamSearchResponse>> searchRoam(@Body SearchRequest request);


    @GET("messages/queryRoamingMessagesWithUidV2?sort=asc&max=20&from=a&type=1")
    Observable<ImResult<List<ImBizMessage>>> queryRoamingDownChatMessages(@Query("sApp") String sApp, @Query("sId") String sId, @Query("beginId") String beginId);


    /**
     * Same query as above, but in descending order and bounded by endId instead of beginId.
     */
    @GET("messages/queryRoamingMessagesWithUidV2?sort=desc&max=20&from=a&type=1")
    Observable<ImResult<List<ImBizMessage>>> queryRoamingUpChatMessages(@Query("sApp") String sApp, @Query("sId") String sId, @Query("endId") String endId);
}
