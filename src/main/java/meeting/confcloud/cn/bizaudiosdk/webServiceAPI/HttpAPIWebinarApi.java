/*
 * A Retrofit interface in which each method is a form-encoded POST returning an RxJava Observable
 * that emits the parsed answer. webinarNo, timeStamp and token are sent as form fields on every
 * call, so each call needs a fresh signature built from its own time stamp.
 */
package meeting.confcloud.cn.bizaudiosdk.webServiceAPI;

import io.reactivex.Observable;

import meeting.confcloud.cn.bizaudiosdk.bean.BeanAudience;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanComment;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanCommentsCount;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A webinar's audience and comments on the meeting server (base: video_api). Each request is
 * signed: token = MD5("bizvideo_mudu_ch|timeStamp|webinarNo").
 */
public interface HttpAPIWebinarApi {

    /**
     * pageNo and pageSize go as form strings, so the caller must format the numbers itself.
     */
    @POST("appapi/webinarApi/visitors")
    @FormUrlEncoded
    Observable<BeanAudience> visitors(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
                                      @Field("token") String token, @Field("pageNo") String pageNo, @Field("pageSize") String pageSize);

    /**
     * Sends only a page number, with no page size, so the server decides the page length.
     */
    @POST("appapi/webinarApi/comments")
    @FormUrlEncoded
    Observable<BeanComment> comments(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
                                     @Field("token") String token, @Field("page") String page);

    /**
     * Tells the caller how many comments exist and whether the meeting is a webinar before any
     * page is asked for.
     */
    @POST("appapi/webinarApi/commentsCount")
    @FormUrlEncoded
    Observable<BeanCommentsCount> commentsCount(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
                                                @Field("token") String token);
}
