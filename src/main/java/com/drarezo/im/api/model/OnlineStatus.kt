/*
 * Parcelable presence record for one user; id prefers a non-blank uid over account, and each check
 * treats a null onlineFlag as offline.
 */
package com.drarezo.im.api.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OnlineStatus(
        var uid: String?,
        var appKey: String?,
        var onlineFlag: Int?,//在线状态。故为位运算结果，0 离线，1 手机在线，2 PC在线，3 全終端在線
        var event: String?,
        var account: String?,
        var appkey: String?,
        var teamId: String?
) : Parcelable {
    companion object {
        const val MODE_STATUS_HTTP = 0
        const val MODE_STATUS_FRIENDS = 1
        const val MODE_STATUS_GROUP_MEMBER = 2
    }

    /**
     * uid blank and account "a1" gives "a1"; both blank gives an empty string.
     */
    val id: String get() = uid?.takeIf { it.isNotBlank() } ?: account?.takeIf { it.isNotBlank() } ?: ""

    val isOnline: Boolean get() {
        // Any flag from 1 through 7 counts as online.
        return if (onlineFlag == null) false else onlineFlag!! in 1..7
    }

    val isMobileOnline: Boolean get() {
        // Exact match, so a flag of 3 is not mobile online.
        return if (onlineFlag == null) false else onlineFlag == 1
    }

    val isPcOnline: Boolean get() {
        return if (onlineFlag == null) false else onlineFlag == 2
    }

    val isAllOnline: Boolean get() {
        return if (onlineFlag == null) false else onlineFlag == 3
    }
}
