package com.drarezo.lenovo.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A net-disk file as the net-disk server describes it (neid, nsid, path, size, rev, ...), kept in
 * the transfer database while it is downloaded or uploaded. local: the file is (or comes from)
 * this device; groupSign: the file is a group's share.
 */
@DatabaseTable(tableName = "lenovo_file")
data class FileInfo(
    @DatabaseField(generatedId = true) var id: Long = 0L,
    @DatabaseField var uid: String? = null,
    @DatabaseField var errcode: String? = null,
    @DatabaseField var errmsg: String? = null,
    @DatabaseField var creator: String? = null,
    @DatabaseField var creatorUid: String? = null,
    @DatabaseField var updator: String? = null,
    @DatabaseField var updatorUid: String? = null,
    @DatabaseField var desc: String? = null,
    @DatabaseField var hash: String? = null,
    @DatabaseField var mimeType: String? = null,
    @DatabaseField var bytes: Long? = null,
    @DatabaseField var modified: String? = null,
    @DatabaseField var neid: String? = null,
    @DatabaseField var nsid: String? = null,
    @DatabaseField var path: String? = null,
    @DatabaseField var pathType: String? = null,
    @DatabaseField var rev: String? = null,
    @DatabaseField var size: String? = null,
    @DatabaseField var local: Boolean = false,
    @DatabaseField var dir: Boolean? = null,
    @DatabaseField var teamId: String? = null,
    @DatabaseField var uType: Int? = null,
    @DatabaseField var groupSign: Int? = null
)
