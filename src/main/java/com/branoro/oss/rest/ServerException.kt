/*
 * Wraps a failed BaseResult as an exception whose message joins its code, the OssErrorCode text
 * for that code and the server msg.
 */
package com.branoro.oss.rest

class ServerException(baseResult: BaseResult<*>) : Exception("server error [" + baseResult.code + "("+OssErrorCode.getMsg(baseResult.code)+") " + baseResult.msg + "]")
