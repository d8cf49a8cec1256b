/*
 * Holds a login scan's mark, requestID and tips as a parcelable data class; isScanMode accepts a
 * string only if it is non-empty and contains all four marker substrings, in any order.
 */
package com.drarezo.scan

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginScanResult(var mark: String?,
                           var requestID: String?,
                           var tips: String?) : Parcelable {
    companion object {
        @JvmStatic
        fun isScanMode(scanResult: String?): Boolean {
            return !scanResult.isNullOrEmpty() &&
                scanResult.contains("mark") &&
                scanResult.contains("requestID") &&
                scanResult.contains("tips") &&
                scanResult.contains("scan-tip")
        }
    }
}
