/*
 * Gives one shared RestClient that builds Retrofit RestApi services through HttpClientFactory, one
 * aimed at the main host and one at the transfer host from ServerConfig.
 */
package com.branoro.oss.rest

import com.google.gson.Gson
import okhttp3.OkHttpClient

import app.core.http.client.HttpClientFactory

import app.server.config.ServerConfig

class RestClient{
    companion object {
        /**
         * Created on first access under a lock, so threads that race on the first call still share
         * the same instance.
         */
        val instance:RestClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RestClient()
        }
    }


    private var _restApi:RestApi? = null
    fun getRestApi():RestApi{
        // Reads mainHost at build time and uses a new OkHttp builder with Gson and logging turned
        // off.
        return _restApi ?:HttpClientFactory.Builder()
                .baseUrl(ServerConfig.get().mainHost)
                .client(OkHttpClient.Builder())
                .gson(Gson())
                .withLog(false)
                .create(RestApi::class.java)
    }

    private var _tranApi:RestApi? = null
    fun getTranApi():RestApi{
        // Built the same way as getRestApi, but against tranHost.
        return _tranApi ?: HttpClientFactory.Builder()
                .baseUrl(ServerConfig.get().tranHost)
                .client(OkHttpClient.Builder())
                .gson(Gson())
                .withLog(false)
                .create(RestApi::class.java)
    }

}
