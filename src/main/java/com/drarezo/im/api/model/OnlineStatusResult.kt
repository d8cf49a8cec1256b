/*
 * Parcelable batch of presence records carried together with its timestamp values.
 */
package com.drarezo.im.api.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OnlineStatusResult(var list: List<OnlineStatus>?, var timestamp: Long?, var timestamp_u: Int?) : Parcelable
