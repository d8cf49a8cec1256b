/*
 * Declares Retrofit calls to the gateway: each method POSTs its argument, serialized as the JSON
 * body, to a path relative to the client's base URL and hands back the raw response body as an
 * RxJava Observable.
 */
package com.melletix.k9.mail.store.exchange.request;

import com.melletix.k9.mail.store.exchange.model.MailListBodyBean;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Exchange gateway's calls of the list screens (the same paths as ExchangeFolder's).
 */
public interface ExchangeRestClient {
    @POST("API/Email/searchMessage")
    Observable<ResponseBody> getMailDataList(@Body MailListBodyBean body);

    @POST("API/Email/Messages/unread")
    Observable<ResponseBody> getFolderUnRead(@Body FolderUnreadRequest body);

    @POST("API/Email/setReadMarks")
    Observable<ResponseBody> setReadMarks(@Body MarkMessagesReadOrFlaggedRequest body);

    @POST("API/Email/setFlags")
    Observable<ResponseBody> setFlags(@Body MarkMessagesReadOrFlaggedRequest body);

    /**
     * The target folder is whatever folderId the request carries.
     */
    @POST("API/Email/moveMessages")
    Observable<ResponseBody> moveMessagesToDel(@Body MoveOrCopyMessagesRequest body);

    @POST("API/Email/deleteMessages")
    Observable<ResponseBody> deleteMail(@Body DeleteMessageRequest body);
}
