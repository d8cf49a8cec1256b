/*
 * Assembles a ready APIService: Retrofit on the base URL from SDKTools, with a Gson converter, an
 * RxJava2 call adapter and an OkHttp client that logs requests.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice

import android.content.Context

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import meeting.confcloud.cn.bizaudiosdk.tools.SDKTools

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APITools {

    /**
     * Every call builds a new Retrofit and OkHttpClient, so callers should keep the returned
     * service rather than call this per request.
     */
    fun getApiService(context: Context): APIService {
        val baseUrl = SDKTools.getBaseUrl(context)
        val apiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(getOkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(APIService::class.java)
        return apiService
    }

    fun getOkHttpClient(): OkHttpClient? {
        val httpClient = OkHttpClient.Builder()
        // Connect, read and write each get 30 seconds.
        httpClient.connectTimeout(30, TimeUnit.SECONDS)
        httpClient.readTimeout(30, TimeUnit.SECONDS)
        httpClient.writeTimeout(30, TimeUnit.SECONDS)
        httpClient.addInterceptor(LoggerInterceptor(true))
        return httpClient.build()
    }
}
