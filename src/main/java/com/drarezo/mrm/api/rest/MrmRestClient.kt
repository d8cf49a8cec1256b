/*
 * The MRM (assistants) server's REST calls, under the base URL given to MrmSdk.init, signed in
 * through the MUC headers. Answers are Result (code 0 = done).
 */
package com.drarezo.mrm.api.rest

import com.drarezo.http.result.Result
import com.drarezo.mrm.api.model.GroupAssistantDetailInfo
import com.drarezo.mrm.api.model.GroupAssistantInfo
import com.drarezo.mrm.api.model.GroupAssistantManager
import com.drarezo.mrm.api.model.PersonAssistantSettingInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each call returns an RxJava Observable of the server's Result wrapper, and the POST calls take a
 * prebuilt OkHttp RequestBody, so the caller encodes the body and picks its media type before
 * calling.
 */
interface MrmRestClient {
    /** Whether the session (sid) is an assistant's, for the app. */
    @GET("assistant/checkStatus")
    fun checkAssistantStatus(@Query("sid") sid: String, @Query("fId") fId: String, @Query("appId") appId: String): Observable<Result<Boolean>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null id sends the request
     * with no id at all.
     */
    @GET("business/emp/get")
    fun getEmpBusinessById(@Query("id") id: String?): Observable<Result<PersonAssistantSettingInfo>>

    /**
     * No parameter names the user; the server can tell who asks only from the request's headers.
     */
    @GET("business/emp/list")
    fun getEmpAuthBusiness(): Observable<Result<List<PersonAssistantSettingInfo>>>

    @POST("business/emp/save")
    fun saveBusinessEmpRel(@Body body: RequestBody): Observable<Result<String>>

    @POST("assistant/group/save")
    fun saveAssistant(@Body body: RequestBody): Observable<Result<Any>>

    /**
     * groupId and assistantId may be null, and Retrofit then drops that parameter instead of
     * sending an empty one.
     */
    @GET("assistant/group/detail")
    fun getAssistantDetail(@Query("groupId") groupId: String?, @Query("assistantId") assistantId: String?, @Query("appId") appId: String): Observable<Result<GroupAssistantDetailInfo>>

    @POST("assistant/group/resetKey")
    fun resetKey(@Body body: RequestBody): Observable<Result<String>>

    /**
     * This list is fetched with POST and a body, not with GET query parameters like the other
     * lists.
     */
    @POST("assistant/user/list")
    fun getUserAssistant(@Body body: RequestBody): Observable<Result<List<GroupAssistantManager>>>

    /**
     * Unlike getAssistantDetail, groupId cannot be null here.
     */
    @GET("assistant/group/list")
    fun getByGroupId(@Query("groupId") groupId: String, @Query("appId") appId: String): Observable<Result<List<GroupAssistantInfo>>>
}
