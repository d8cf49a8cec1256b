/*
 * Declares the HTTP endpoints for user login, single sign-on info, signature update, avatar
 * upload, profile fetch and meeting-room lookup as a Retrofit interface. Retrofit resolves the
 * relative paths against its configured base URL. Form-encoded POSTs take their parameters as a
 * field map, the upload is multipart, and every response is wrapped in Result. Most calls are
 * exposed as RxJava Observables.
 */
package com.drarezo.muc.api.rest;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.MeetingRoomModule;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MucRestClient {

    //用户部分

    @FormUrlEncoded
    @POST("emp/login")
    Observable<Result<LoginInfo>> login(@FieldMap Map<String, String> param);

    /**
     * Hits the same emp/login endpoint as login, but returns a Retrofit Call instead of an
     * Observable. The caller runs it with execute or enqueue.
     */
    @FormUrlEncoded
    @POST("emp/login")
    Call<Result<LoginInfo>> loginCall(@FieldMap Map<String, String> param);

    /**
     * 移动统一认证登入emp
     *
     * @param maps
     * @return
     */
    @FormUrlEncoded
    @POST("idm/getIDMSingleSignOnInfo")
    Observable<Result<IdmInfo>> getIDMSingleSignOnInfo(@FieldMap Map<String, String> maps);

    /**
     * 更新用户签名
     * @param options 参数
     * @return Observable对象
     */
    @FormUrlEncoded
    @POST("emp/updateSignature")
    Observable<Result<String>> updateSignature(@FieldMap Map<String,String> options);

    /**
     * 用户上传用户头像，上传文件为内部类MultipartBody.part类型
     * @param body
     * @return UploadPhotoInfo对象
     */
    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<UploadPhotoInfo>> uploadPhoto(@Part MultipartBody.Part body);

    /**
     *  获取用户属性信息
     * @return UserDetail对象
     */
    @GET("emp/get")
    Observable<Result<UserDetail>> userInfo();



    //会议室查询

    @GET("mas/v5/app/proxy?alias=ame.meeting.devices")
    Observable<Result<MeetingRoomModule>> getMeetingRoom();



}
