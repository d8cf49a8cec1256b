/*
 * Declares the Retrofit call that confirms a QR-code login from the phone, with a factory that
 * builds the client behind it.
 */
package com.branoro.rest

import android.content.Context


import com.drarezo.http.interceptor.McLanguageInterceptor
import com.drarezo.http.result.Result
import com.drarezo.util.BuildConfigHelper
import com.drarezo.muc.api.interceptor.MucRestInterceptor

import app.core.http.client.HttpClientFactory

import io.reactivex.Observable

import okhttp3.OkHttpClient

import retrofit2.http.POST
import retrofit2.http.Query

/***
 * 扫码登录相关的请求
 */
interface MasScanLoginClient {
    /**
     * Every argument is sent as a URL query parameter and none in the body; a null argument is
     * left out of the URL by Retrofit.
     */
    @POST("muc/v5/app/qrcode/mobileLogin")
    fun mobileLogin(@Query("requestID") requestID: String?, @Query("cmd") cmd: Int, @Query("accessToken") accessToken: String?,
                     @Query("seccode") seccode: String?): Observable<Result<Any?>>

    companion object {
        // JvmStatic lets Java code call MasScanLoginClient.getClient(context) directly, and each
        // call builds a new client.
        @JvmStatic
        fun getClient(context: Context): MasScanLoginClient {
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            // Network interceptors run in the order they are added, so MucRestInterceptor sees
            // each request before McLanguageInterceptor.
            builder.addNetworkInterceptor(MucRestInterceptor())
                .addNetworkInterceptor(McLanguageInterceptor(context))
            return HttpClientFactory.Builder()
                .client(builder)
                .baseUrl(BuildConfigHelper.baseHost())
                .create(MasScanLoginClient::class.java)
        }
    }
}
