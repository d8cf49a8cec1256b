package com.drarezo.lenovo.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One net-disk transfer: transType 1 download, 2 upload; status 3 going on, 1 done, 5 failed;
 * its file, the url it loads from, the local path and the identifier of an upload (or the md5 of
 * a download's url), and its progress in bytes.
 */
@DatabaseTable(tableName = "lenovo_transmission")
class TransmissionInfo {
    @DatabaseField(generatedId = true)
    var id: Long? = null
    @DatabaseField
    var transType: Int = 0
    @DatabaseField
    var status: Int? = null
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    var file: FileInfo? = null
    @DatabaseField
    var url: String? = null
    @DatabaseField
    var path: String? = null
    @DatabaseField(index = true)
    var identifier: String? = null
    @DatabaseField
    var current: Long = 0
    @DatabaseField
    var total: Long = 0
    @DatabaseField
    var createTime: Long = 0
    @DatabaseField
    var finishTime: Long? = null

    companion object {
        const val DOWNLOAD = 1
        const val UPLOAD = 2
        const val STATUS_DONE = 1
        const val STATUS_ONGOING = 3
        const val STATUS_ERROR = 5
    }
}
