/*
 * Holds shared settings for calls to the Mrm server. init stores the application context and base
 * URL, the two assistant app keys are read from string resources by name, and getRestClient builds
 * one MrmRestClient on first use and then reuses it. init must run before any key or getRestClient
 * is used.
 */
package com.drarezo.mrm.api

import android.content.Context
import app.core.http.client.HttpClientFactory
import com.drarezo.http.interceptor.McLanguageInterceptor
import com.drarezo.mrm.api.rest.MrmRestClient
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.util.StringUtils
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient

class MrmSdk {
    /**
     * Reading either key before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    val groupAssistantAppKey: String
        get() = StringUtils.getStringByName(mContext, "group_assistant_app_key")

    val personAssistantAppKey: String
        get() = StringUtils.getStringByName(mContext, "person_assistant_app_key")

    /** The base url. 基础URL */
    private var baseUrl: String? = null
    /** The rest client. */
    private var restClient: MrmRestClient? = null

    fun init(context: Context, mrmBaseUrl: String) {
        mContext = context.applicationContext
        this.baseUrl = mrmBaseUrl
    }

    /**
     * 如果需要请求Mrm服务器,需要调用此方法
     */
    fun getRestClient(context: Context): MrmRestClient {
        // The client is built only once, so the context passed in matters only on the first call.
        if (restClient == null) {
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                .addInterceptor(MucRestInterceptor())
                .addInterceptor(McLanguageInterceptor(context))
            // baseUrl!! throws NullPointerException if init has not run yet.
            restClient = HttpClientFactory.Builder().client(builder)
                .withLog(false).baseUrl(baseUrl!!).create(MrmRestClient::class.java)
        }
        return restClient!!
    }

    companion object {
        /**
         * SYNCHRONIZED makes only one instance, even on first access from several threads.
         */
        private val instance: MrmSdk by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MrmSdk()
        }

        @JvmStatic
        fun getInstanceLazy(): MrmSdk = instance
    }
}
