package com.drarezo.lenovo.model

/**
 * The user's net-disk space: used and total bytes.
 */
class CapacityInfo(val used: Long, val total: Long)
