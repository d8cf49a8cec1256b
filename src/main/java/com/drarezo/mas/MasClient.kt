/*
 * Defines a Retrofit service for a remote API whose base URL comes from
 * BuildConfigHelper.masApi(). Callers share a single instance, MAS, built on an OkHttp client that
 * has MucRestInterceptor added. Each call turns its query map into query parameters and returns an
 * Observable of raw Gson JsonElement, so parsing is left to the caller.
 */
package com.drarezo.mas

import app.core.http.client.HttpClientFactory
import com.google.gson.JsonElement
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.util.BuildConfigHelper
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface MasClient {
    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers still get one shared
         * instance.
         */
        val MAS: MasClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpClient.Builder()
                .addInterceptor(MucRestInterceptor())
                .run {
                    HttpClientFactory.Builder()
                        .baseUrl(BuildConfigHelper.masApi())
                        .client(this)
                        .create(MasClient::class.java)
                }
        }
    }

    /**
     * 代理
     */
    @Suppress("UsingStaticServiceResource")
    @GET("proxy")
    fun proxy(
        @QueryMap queryMap: Map<String, String>
    ): @JvmSuppressWildcards Observable<JsonElement>

    /**
     * 代理
     */
    @Suppress("UsingStaticServiceResource")
    @GET
    fun proxy(
        @Url url: String,
        @QueryMap queryMap: Map<String, String>
    ): @JvmSuppressWildcards Observable<JsonElement>

    /**
     * With encoded = true, slashes in path are sent as written, so "a/b" requests restful/a/b
     * rather than restful/a%2Fb.
     */
    @GET("restful/{path}")
    fun restful(
        @Path(encoded = true, value = "path") path: String,
        @QueryMap queryMap: Map<String, String>
    ): @JvmSuppressWildcards Observable<JsonElement>

}
