/*
 * Calls the MDM server through the Retrofit interface MdmClient. Each request builds a fresh
 * client with MucRestInterceptor and the base URL from BuildConfigHelper.mdmApi().
 * checkFileDownloadLimit posts the user's identity and stores the server's answer in
 * fileDownloadLimit, which isFileDownloadLimit reads. The flag stays false until a successful
 * response arrives.
 */
package com.drarezo

import com.google.gson.Gson
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.util.BuildConfigHelper

import app.core.http.client.HttpClientFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.http.Body
import retrofit2.http.POST

object MdmHelper {

    // Whether the MDM server reported that file downloads are limited
    private var fileDownloadLimit: Boolean = false

    private fun createHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .addInterceptor(MucRestInterceptor())
    }

    private fun createMdmClient(): MdmClient {
        return HttpClientFactory.Builder()
            .baseUrl(BuildConfigHelper.mdmApi())
            .client(createHttpBuilder())
            .create(MdmClient::class.java)
    }

    fun bindDevice(): Observable<Result<Any>> {
        // A new client is built per call, and the caller must subscribe for the request to run.
        // A failed answer becomes an MdmApiException, which the login screen shows.
        return createMdmClient().bind()
            .doOnNext { if (!it.isSuccess) throw MdmApiException(it.code, it.msg, it.data) }
    }

    /**
     * JvmStatic lets Java code call these as static methods on MdmHelper.
     */
    @JvmStatic
    fun isFileDownloadLimit(): Boolean {
        return fileDownloadLimit
    }

    @JvmStatic
    fun checkFileDownloadLimit() {
        val fileCheckInfo = FileCheckInfo()
        fileCheckInfo.appKey = MucSdk.appKey()
        fileCheckInfo.empId = MucSdk.empId()
        fileCheckInfo.uid = MucSdk.uid()
        // The request runs on the io scheduler and its result is handled on the main thread.
        // Because of this, isFileDownloadLimit keeps returning the old value until the response
        // arrives.
        createMdmClient().fileDownloadLimitCheck(fileCheckInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess) {
                    // Only a successful response changes the flag, and a null or false data value
                    // clears it to false.
                    fileDownloadLimit = it.data == true
                }
                MLog.i(Gson().toJson(it))
            }, {
                // Errors are only logged, so the flag keeps its previous value.
                MLog.e(it)
            })
    }

    /**
     * Sent as the JSON request body, and only uid, empId and appKey are filled in by
     * checkFileDownloadLimit.
     */
    internal class FileCheckInfo {
        var uid: String? = null
        var empId: String? = null
        var appKey: String? = null
        var ipAddress: String? = null
        var publicNetIpAddress: String? = null
        var subnetMask: String? = null
    }

    internal interface MdmClient {
        @POST("deviceBind/bind")
        fun bind(): Observable<Result<Any>>


        @POST("mobile/file/download/limit/check")
        fun fileDownloadLimitCheck(@Body mndFileCheckInfo: FileCheckInfo): Observable<Result<Boolean>>
    }

}
