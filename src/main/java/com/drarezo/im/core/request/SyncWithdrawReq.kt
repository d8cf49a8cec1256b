package com.drarezo.im.core.request

import com.google.gson.annotations.SerializedName

/***
 * @desc 同步撤回
 */
class SyncWithdrawReq @JvmOverloads constructor(

        @SerializedName("lastWithdrawSq")
        val lastWithdrawSq: Long,

        @SerializedName("count")
        val count: Int = 100
)
