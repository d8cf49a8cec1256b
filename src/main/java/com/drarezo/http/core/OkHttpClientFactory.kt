package com.drarezo.http.core

import kotlin.jvm.JvmStatic
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Use this factory to create all your OkHttpClient instances
 * Don't create them on your own
 */
object OkHttpClientFactory {
    private val connectionPoolDelegate = lazy { ConnectionPool() }
    private val dispatcherDelegate = lazy { Dispatcher() }
    /**
     * OkhttpClient是否需要校验SSL证书
     */
    var verifySsl = true

    @JvmStatic
    fun createBuilder() =
        if (verifySsl) OkHttpClient.Builder()
            .connectionPool(connectionPool)
            .dispatcher(dispatcher)
        else UnsafeOkHttpClient.getUnsafeOkHttpClientBuilder()
            .connectionPool(connectionPool)
            .dispatcher(dispatcher)

    val connectionPool by connectionPoolDelegate
    val dispatcher by dispatcherDelegate
}
