/*
 * Carries a parcelable notice whose description and extra are JSON strings. parse turns them into
 * Description and Extra objects. Those objects are left out of the parcel, so they are null after
 * unparceling until parse is called again.
 */
package com.drarezo.meeting.model

import android.os.Parcelable

import com.google.gson.Gson

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoticeInfo(var button: List<String>?, var description: String?, var extra: String?,var notifyType:Int) : Parcelable {

    @IgnoredOnParcel
    var descObj: Description? = null
    @IgnoredOnParcel
    var extraObj: Extra? = null

    /**
     * Gson returns null for a null string, so missing JSON leaves the matching object null.
     * Malformed JSON throws.
     */
    fun parse() {
        val gson = Gson()
        descObj = gson.fromJson<Description>(description, Description::class.java)
        extraObj = gson.fromJson<Extra>(extra, Extra::class.java)
    }

    class Description {
        var zh_CN: String? = null
        var en_US: String? = null
        var ja_JP: String? = null
    }

    class Extra {
        var meetingId: String? = null
        var contactType: Int? = null
        var uid: String? = null
        var subject: String? = null
        var appKey: String? = null
        var name: String? = null
        var type: Int? = null
        var password: String? = null
    }


    // defaults to 1 when no contact type was parsed
    val contactType: Int
        get() = extraObj?.contactType ?: 1
}
