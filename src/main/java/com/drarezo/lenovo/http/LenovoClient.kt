/*
 * Declares the net-disk REST calls and builds a new client for them on each call, against the
 * mndApi base url with MucRestInterceptor added. uploadClient also wraps every request body in a
 * ProgressBody, which counts bytes as OkHttp writes them and reports each step to the listener.
 */
package com.drarezo.lenovo.http

import com.drarezo.http.result.Result
import com.drarezo.lenovo.model.CapacityInfo
import com.drarezo.lenovo.model.FileInfo
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.util.BuildConfigHelper
import app.core.http.client.HttpClientFactory
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The net-disk server (under mndApi): uploads into the user's space or a group's shared files,
 * the user's files and capacity. An upload client reports the bytes it has sent to its listener.
 */
interface LenovoClient {

    @Multipart
    @POST("lenovo/upload/team")
    fun uploadTeamFile(@Part file: MultipartBody.Part, @Part("data") data: RequestBody): Observable<Result<Any>>

    @Multipart
    @POST("lenovo/upload/local")
    fun uploadLocalFile(@Part file: MultipartBody.Part, @Part("data") data: RequestBody): Observable<Result<Any>>

    @GET("lenovo/capacity")
    fun capacity(): Observable<Result<CapacityInfo>>

    /** The user's own files. */
    @GET("lenovo/list")
    fun files(): Observable<Result<List<FileInfo>>>

    /** Bytes of an upload sent so far, of total. */
    fun interface UploadProgressListener {
        fun onProgress(current: Long, total: Long)
    }

    companion object {
        @JvmStatic
        fun getClient(): LenovoClient = build(OkHttpClient.Builder())

        /**
         * A network interceptor sees the body as it is written to the connection, so the count
         * follows what is sent. Requests without a body pass through unchanged.
         */
        @JvmStatic
        fun uploadClient(listener: UploadProgressListener): LenovoClient =
                build(OkHttpClient.Builder().addNetworkInterceptor { chain ->
                    val request = chain.request()
                    val body = request.body()
                    if (body == null) chain.proceed(request)
                    else chain.proceed(request.newBuilder().method(request.method(), ProgressBody(body, listener)).build())
                })

        private fun build(builder: OkHttpClient.Builder): LenovoClient =
                HttpClientFactory.Builder()
                        .baseUrl(BuildConfigHelper.mndApi())
                        .client(builder.addInterceptor(MucRestInterceptor()))
                        .create(LenovoClient::class.java)
    }
}

/** A request body that tells the listener how much of it has been written. */
private class ProgressBody(private val body: RequestBody, private val listener: LenovoClient.UploadProgressListener) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // total is the wrapped body's length. OkHttp allows -1 for an unknown length, and the
        // listener then receives -1.
        val total = contentLength()
        // Writes go through a counting sink with a buffer of its own, so the outer sink gets the
        // same bytes while each chunk passing down is counted.
        val counting = Okio.buffer(object : ForwardingSink(sink as Sink) {
            var written = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // Runs after each chunk reaches the sink. For example, a 20000-byte body written
                // as 8192, 8192 and 3616 bytes reports 8192, 16384 and then 20000.
                listener.onProgress(written, total)
            }
        })
        body.writeTo(counting)
        // The flush pushes the last buffered bytes through the counter, so the final report is
        // made before writeTo returns.
        counting.flush()
    }
}
