/*
 * Holds one secret-key record with creator and updater details, timestamps and a version; only
 * privateAeks is non-nullable.
 */
package com.drarezo.msm

data class MsmSecretKey(
    var appKey: String?,
    var createTime: Long?,
    var createUid: String?,
    var createUsername: String?,
    var id: String?,
    var privateAeks: String,
    var updateTime: Long?,
    var updateUid: String?,
    var updateUsername: String?,
    var version: String?
)
