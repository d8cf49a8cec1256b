/*
 * Builds one shared REST client for Exchange mail requests and the base URL it talks to.
 * provideExchangeRestClient creates the client from the default account's store and caches it in
 * exchangeRestClient. A later call returns that cached client until the default account's store
 * URI changes. getUrl separately turns an account's decoded store URI into a
 * scheme, host, port and path string.
 */
package com.melletix.k9.mail.store.exchange.request

import android.content.Context
import android.text.TextUtils

import com.melletix.k9.mail.ConnectionSecurity
import com.melletix.k9.mail.store.exchange.ExchangeStore
import com.melletix.k9.mail.store.RemoteStore
import com.drarezo.mail.Account

import app.core.mail.AccountManager
import app.core.http.client.HttpClientFactory

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

class ExchangeOkhttp {

    companion object {

        var exchangeRestClient: ExchangeRestClient? = null
        private var exchangeStoreUri: String? = null

        private fun getExchangeMailHttpBuilder(context: Context): OkHttpClient.Builder {
            // Every client gets ExchangeRestInterceptor and 60-second connect, read and write
            // timeouts.
            val builder = OkHttpClient.Builder().
                addInterceptor(ExchangeRestInterceptor()).
                connectTimeout(60, TimeUnit.SECONDS).
                readTimeout(60, TimeUnit.SECONDS).
                writeTimeout(60, TimeUnit.SECONDS)
            return builder
        }

        fun getUrl(account: Account):String {
            val decodeUri =  RemoteStore.decodeStoreUri(account.storeUri)
            // Only SSL_TLS_REQUIRED selects https, and every other security mode falls back to
            // plain http.
            var url = if (decodeUri.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) "https" else "http"
            url = "$url://${decodeUri.host}:${decodeUri.port}"
            url = (if (!TextUtils.isEmpty(decodeUri.path)) url + decodeUri.path else url) + "/"
            return url
        }

        fun provideExchangeRestClient(context: Context): ExchangeRestClient {
            // The client is created again only when the default account's store URI has changed.
            val storeUri = AccountManager.getInstance(context).getDefaultAccount().storeUri
            if(exchangeRestClient == null || storeUri != exchangeStoreUri){
                val preferences = AccountManager.getInstance(context)
                val account = preferences.getDefaultAccount()
                // If neither branch below applies, the raw store URI is used unchanged as the base
                // URL.
                var baseUrl = account.storeUri

                if( account.remoteStore is ExchangeStore){
                    baseUrl = (account.remoteStore as ExchangeStore).url
                }else if(account.storeUri.contains("@")){
                    // Use the host part that follows the user info of the store URI
                    baseUrl = account.storeUri.split("@")[1]
                    // This branch always uses https, whatever security mode the store URI records.
                    baseUrl = "https://$baseUrl"
                }

                val exchangeRestClient = HttpClientFactory.Builder().
                    client(getExchangeMailHttpBuilder(context)).
                    withLog(false).
                    baseUrl(baseUrl).
                    create(ExchangeRestClient::class.java)
                this.exchangeRestClient = exchangeRestClient
                exchangeStoreUri = storeUri
            }
            return this.exchangeRestClient!!
        }

    }



}
