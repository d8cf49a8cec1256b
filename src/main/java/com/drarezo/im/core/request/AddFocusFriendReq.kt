/*
 * Builds an addFocusFriend request on the sync channel, carrying a list of entries that each pair
 * an fId and fAppkey with a toId and toAppkey.
 */
package com.drarezo.im.core.request

import app.core.sdk.internal.manager.SqGenerator
import com.drarezo.im.api.model.BaseInfo

/**
 * @desc 添加关注好友
 */
class AddFocusFriendReq : BaseInfo<AddFocusFriendReq.Companion.AddFocusFriendList>() {
    init {
        cid = "addFocusFriend"
        sid = "sync"
        sq = SqGenerator.getInstance().generateSq()
        // The payload starts empty, so callers add entries to data.list.
        data = AddFocusFriendList()
    }
    companion object{
        data class AddFocusFriendEntity(
                var fId: String,
                var fAppkey: String,
                var toId: String,
                var toAppkey: String
        )

        data class AddFocusFriendList(var list: MutableList<AddFocusFriendEntity> = mutableListOf())
    }
}
