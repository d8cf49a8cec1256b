package com.drarezo

/**
 * The MDM server refused a request (MdmHelper.bindDevice): its Result's code, message and data.
 */
class MdmApiException(val code: Int, val msg: String?, val data: Any?) : Exception(msg)
