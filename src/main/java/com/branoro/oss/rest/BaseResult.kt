package com.branoro.oss.rest

/**
 * The envelope of the OSS (file storage) server's answers: a code held as text ("200" is
 * success), its message and the data.
 */
class BaseResult<T>(val code: String, val msg: String?, val data: T?) {
    val isSuccess: Boolean
        get() = code == "200"
}
