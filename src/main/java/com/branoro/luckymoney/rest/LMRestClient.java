/*
 * Describes the red-packet endpoints as Retrofit calls, each returning an RxJava Observable of a
 * Result subclass. Reads use GET with the parameters as the query, while create and grab post them
 * as form fields. getCovers takes no parameters. The detail, create and grab calls share
 * LMRedEnvelopeInfo, and both statistics calls share LMGetStatisticalByReceivedIdInfo, so their
 * replies have the same shape.
 */
package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.model.LMCoverListInfo;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The red-packet server (LMBean builds it; the parameters come from LMBean.createTreeMap).
 */
public interface LMRestClient {

    @GET("redEnvelope/detail")
    Observable<LMRedEnvelopeInfo> getRedEnvelope(@QueryMap Map<String, String> params);

    @GET("redEnvelope/received")
    Observable<LMGetRedEnvelopeByReceivedIdInfo> getRedEnvelopeByReceivedId(@QueryMap Map<String, String> params);

    @GET("redEnvelope/received/statistics")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByReceivedId(@QueryMap Map<String, String> params);

    @GET("redEnvelope/sent")
    Observable<LMGetRedEnvelopeByJidInfo> getRedEnvelopeByJid(@QueryMap Map<String, String> params);

    /**
     * The sent summary reuses the received reply type, so here its count, amount and bestCount
     * describe the red packets sent.
     */
    @GET("redEnvelope/sent/statistics")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByJid(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/create")
    Observable<LMRedEnvelopeInfo> createRedEnvelope(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redEnvelope/grab")
    Observable<LMRedEnvelopeInfo> grabRedEnvelope(@FieldMap Map<String, String> params);

    @GET("redEnvelope/covers")
    Observable<LMCoverListInfo> getCovers();
}
