/*
 * Pairs an optional MsmSecretKey with the openEncoreate flag, which defaults to false.
 */
package com.drarezo.msm

data class MsmSecretInfo(
    var msmAppSecret: MsmSecretKey?,
    var openEncoreate: Boolean = false,
)
