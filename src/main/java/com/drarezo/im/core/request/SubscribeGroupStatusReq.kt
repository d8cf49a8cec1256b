/*
 * Builds a group-status subscribe or unsubscribe request on the sync channel, carrying account,
 * appkey and team id entries in a list that starts empty.
 */
package com.drarezo.im.core.request

import app.core.sdk.internal.manager.SqGenerator
import com.drarezo.im.api.model.BaseInfo

/**
 * @desc 订阅群组状态
 */
class SubscribeGroupStatusReq(isSubscribe: Boolean) : BaseInfo<SubscribeGroupStatusReq.Companion.SubscribeGroupStatusList>() {

    init {
        // The flag only changes cid; sid, sq and the payload are set the same way either way.
        if (isSubscribe) cid = "subscribeGroupStatus"
        else cid = "unsubscribeGroupStatus"
        sid = "sync"
        sq = SqGenerator.getInstance().generateSq()
        data = SubscribeGroupStatusList()
    }

    companion object {
        data class SubscribeGroupStatusList(var list: MutableList<SubscribeGroupStatusEntity> = mutableListOf())

        data class SubscribeGroupStatusEntity(
                var account: String,
                var appkey: String,
                var teamId: String
        )
    }
}
