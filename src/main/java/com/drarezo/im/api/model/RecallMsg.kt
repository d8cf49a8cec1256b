/*
 * OrmLite row in table recall_msg pairing a message id with a timestamp.
 */
package com.drarezo.im.api.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "recall_msg")
class RecallMsg() {
    @DatabaseField(id = true)
    var mid: String = ""

    @DatabaseField
    var timestamp: Long = 0

    constructor(mid: String, timestamp: Long) : this() {
        this.mid = mid
        this.timestamp = timestamp
    }
}
