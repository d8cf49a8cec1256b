/*
 * Parcelable query for the online status of the users in ukeys, tagged with the screen they appear
 * on; position defaults to the session list and ukeys to an empty list.
 */
package com.drarezo.im.core.request

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OnlineStatusRequest(
        var token: String?,
        var position: String = POSITION_SESSIONS,
        var ukeys: List<String> = ArrayList()
) : Parcelable {

    companion object {
        /**
         * 会话列表
         */
        const val POSITION_SESSIONS = "sessions"

        /**
         * 联系人
         */
        const val POSITION_CONTACTS = "contacts"

        /**
         * 星标人员
         */
        const val POSITION_STAR_FRIENDS = "starFriends"

        /**
         * 群组成员
         */
        const val POSITION_GROUP = "group"
    }

}
