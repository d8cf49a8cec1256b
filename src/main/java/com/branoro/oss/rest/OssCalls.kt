/*
 * Runs a Retrofit call at once and raises ServerException when the body is a BaseResult that
 * reports failure; the JvmName makes Java callers reach these top-level members through
 * OssErrorCodeKt.
 */
@file:JvmName("OssErrorCodeKt")

package com.branoro.oss.rest

import java.io.IOException

import retrofit2.Call
import retrofit2.Response

const val AUTH_ERROR= "401"

@Throws(ServerException::class, IOException::class)
fun <T> Call<T>.executeWithBaseResult(): Response<T> {
    val call = this
    val response  = call.execute()
    // A null body or a body of any other type skips the check, so such a response is returned to
    // the caller unchanged.
    if (response.body() is BaseResult<*>) {
        val result = response.body() as BaseResult<*>
        if (!result.isSuccess) {
            throw ServerException(result)
        }
    }
    return response
}
