package com.drarezo.lenovo.database

import com.drarezo.lenovo.model.FileInfo
import com.j256.ormlite.dao.Dao

/**
 * The net-disk files of the transfers.
 */
object FileDao {

    @JvmStatic
    fun dao(): Dao<FileInfo, Long> = LenovoDatabaseHelper.instance.getDao(FileInfo::class.java)

    /** The file of neid with this size (the same file at the same version), or null. */
    @JvmStatic
    fun getFile(neid: String, size: String): FileInfo? =
            dao().queryBuilder().where().eq("neid", neid).and().eq("size", size).queryForFirst()
}
