/*
 * Holds an IDM status reply as a Parcelable, and keeps the IDM token and its full JSON in
 * per-employee preferences opened through McPreferences with the employee id and the value 2. Each
 * helper first checks the id: when it is null or empty, saving and clearing do nothing and both
 * getters return an empty string.
 */
package com.drarezo.muc.api.model

import android.os.Parcelable
import android.text.TextUtils

import com.drarezo.util.McPreferences

import kotlinx.android.parcel.Parcelize

@Parcelize
data class IdmInfo(var siamSupport: Int/*是否支持idm*/,
                   var siamSsoBridge: String?,
                   var siamtgt: String?,
                   var errMsg: String?,
                   var statusCode: Int) : Parcelable {

    companion object {
        const val KEY = "idm_token_key"
        const val ALL_KEY = "idm_token_all_key"
        @JvmStatic
        fun save(empId: String?, idmToken: String?, idmJson: String?) {
            if (!TextUtils.isEmpty(empId)) {
                // The token and the JSON are written under separate keys in one chained call.
                McPreferences.newInstance(empId!!, 2).putString(KEY, idmToken)
                        .putString(ALL_KEY, idmJson)
            }
        }

        @JvmStatic
        fun getToken(empId: String?): String? {
            return if (!TextUtils.isEmpty(empId)) McPreferences.newInstance(empId!!, 2).getString(KEY, "") else ""
        }
        @JvmStatic
        fun getTokenJson(empId: String?): String? {
            return if (!TextUtils.isEmpty(empId)) McPreferences.newInstance(empId!!, 2).getString(ALL_KEY, "") else ""
        }

        @JvmStatic
        fun clear(empId: String?) {
            if (!TextUtils.isEmpty(empId)) {
                McPreferences.newInstance(empId!!, 2).remove(KEY)
                McPreferences.newInstance(empId, 2).remove(ALL_KEY)
            }
        }

        class RefreshEvent(var idmInfo: IdmInfo)
    }
}
