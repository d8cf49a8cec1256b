/*
 * The meeting backend's client, built for the current BuildConfigHelper.meetingApi() and signed in
 * with the MUC headers of MucRestInterceptor.
 */
package com.drarezo.meeting.rest

import app.core.http.client.HttpClientFactory
import com.drarezo.meeting.model.MeetingResult
import com.drarezo.meeting.rest.request.MeetingRequest
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.util.BuildConfigHelper
import io.reactivex.Observable
import okhttp3.OkHttpClient

object MeetingApi {

    /**
     * The base URL the cached client was built for.
     */
    private var baseUrl: String? = null
    private var built: MeetingClient? = null

    @JvmStatic
    val client: MeetingClient
        @Synchronized get() {
            val base = BuildConfigHelper.meetingApi()
            if (built == null || base != baseUrl) {
                built = HttpClientFactory.Builder()
                        .client(OkHttpClient.Builder().addInterceptor(MucRestInterceptor()))
                        .baseUrl(base)
                        .create(MeetingClient::class.java)
                baseUrl = base
            }
            // The branch above has just set built if it was null.
            return built!!
        }

    @JvmStatic
    fun reject(meetingId: String?): Observable<MeetingResult<String>> {
        // No password is sent with a refusal.
        return client.reject(MeetingRequest().apply { this.meetingId = meetingId })
    }
}
