/*
 * Declares the server endpoints the SDK calls through Retrofit. Each method POSTs form-encoded
 * fields to a path under the base URL set in APITools. Gson parses the reply into the bean named
 * in the return type, wrapped in an RxJava Observable. No request goes out until the Observable is
 * subscribed, and network or parse failures arrive through onError. Most calls send a token, and
 * many also send a timeStamp alongside the meeting or webinar number.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice

import io.reactivex.Observable

import meeting.confcloud.cn.bizaudiosdk.bean.CheckMuduBindingEntity
import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanAuthResult
import meeting.confcloud.cn.bizaudiosdk.bean.WebinarBean
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.MeetingStatusEntity

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface APIService {
    /**
     * Paths have no leading slash, so Retrofit resolves them under the base URL's own path. That
     * base URL must end with a slash.
     */
    @POST("api/sdk/auth")
    @FormUrlEncoded
    fun auth(
        @Field("channelId") channelId: String,
        @Field("token") token: String,
        @Field("sdkVersion") sdkVersion: String,
        @Field("equipmentInfo") equipmentInfo: String
    ): Observable<GsonBeanAuthResult>

    /**
     * 验证会议状态
     */
    @POST("appapi/checkConfTimeForSdk")
    @FormUrlEncoded
    fun checkConfTimeForSdk(
        @Field("meetingNumber") meetingNumber: String,
        @Field("token") token: String,
        @Field("timeStamp") siteSign: Long
    ): Observable<MeetingStatusEntity>

    /**
     * 按会议号获取会议信息
     */
    @POST("appapi/getConfInfoBymeetingNumber")
    @FormUrlEncoded
    fun getConfInfoBymeetingNumber(
        @Field("meetingNumber") meetingNumber: String,
        @Field("hostId") hostId: String,
        @Field("token") token: String,
        @Field("timeStamp") siteSign: Long
    ): Observable<MeetingStatusEntity>

    /**
     * 获取主持人剩余时间
     */
    @POST("appapi/getConfRemaindTime")
    @FormUrlEncoded
    fun getConfRemaindTime(
        @Field("meetingNumber") meetingNumber: String,
        @Field("isStart") isHost: String
    ): Observable<ConfRemainedTimeEntity>

    /**
     * 获取主持人分配到的额外会时数
     */
    @POST("appapi/getConfRemaindTimeBf")
    @FormUrlEncoded
    fun getConfRemaindTimeBf(
        @Field("meetingNumber") meetingNumber: String
    ): Observable<ConfRemainedTimeEntity>

    /**
     * 获取SDK登录信息
     */
    @POST("appapi/getSdkLoginInfoByUserId")
    @FormUrlEncoded
    fun getSdkLoginInfoByUserId(
        @Field("userId") userId: String,
        @Field("loginName") loginName: String,
        @Field("channelId") channelId: String,
        @Field("userName") userName: String,
        @Field("token") token: String,
        @Field("siteSign") siteSign: String,
        @Field("timeStamp") timeStamp: Long
    ): Observable<ConfRemainedTimeEntity>

    /**
     * Here timeStamp is a String, not a Long as in the meeting calls, so the caller formats it
     * before the request.
     */
    @POST("appapi/webinarApi/checkMudubinding")
    @FormUrlEncoded
    fun checkMudubinding(
        @Field("webinarNo") webinarNo: String,
        @Field("timeStamp") timeStamp: String,
        @Field("token") token: String
    ): Observable<CheckMuduBindingEntity>

    /**
     * Takes the same three fields as checkMudubinding, but the reply is parsed into WebinarBean.
     */
    @POST("appapi/webinarApi/getWebinarTuiliu")
    @FormUrlEncoded
    fun getWebinarTuiliu(
        @Field("webinarNo") webinarNo: String,
        @Field("timeStamp") timeStamp: String,
        @Field("token") token: String
    ): Observable<WebinarBean>
}
