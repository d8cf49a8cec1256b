/*
 * Keeps one transfer row per net-disk file in the shared database. createOrUpdate saves the file,
 * then reuses that file's transfer row or makes a new one. Later calls keyed by file_id change
 * progress or status in place without loading the row. Reads wrap each row in a TransmissionWrap,
 * and resetOngoingToError turns every ongoing row into a failed one.
 */
package com.drarezo.lenovo.database

import com.drarezo.lenovo.model.FileInfo
import com.drarezo.lenovo.model.TransmissionInfo
import com.drarezo.lenovo.model.TransmissionWrap
import com.j256.ormlite.dao.Dao

/**
 * The net-disk transfers, each with its file.
 */
object TransmissionDao {

    @JvmStatic
    fun dao(): Dao<TransmissionInfo, Long> = LenovoDatabaseHelper.instance.getDao(TransmissionInfo::class.java)

    /**
     * Saves the file and its transfer (the transfer of that file again, when there is one) with
     * this type, status, url, local path and identifier.
     */
    @JvmStatic
    @Synchronized
    fun createOrUpdate(transType: Int, status: Int, file: FileInfo, url: String, path: String, md5OrIdentifier: String): TransmissionInfo {
        // The file is saved first so it has a generated id. A non-zero id lets the earlier
        // transfer of that file be found and overwritten instead of a second row being added.
        FileDao.dao().createOrUpdate(file)
        val info = (if (file.id != 0L) queryByFileId(file.id)?.info else null) ?: TransmissionInfo()
        info.transType = transType
        info.status = status
        info.file = file
        info.url = url
        info.path = path
        info.identifier = md5OrIdentifier
        info.createTime = System.currentTimeMillis()
        // finishTime is set, equal to createTime, only when the transfer is saved as already done.
        // Any other status clears it, so a restarted transfer drops its old finish time.
        info.finishTime = if (status == TransmissionInfo.STATUS_DONE) info.createTime else null
        dao().createOrUpdate(info)
        return info
    }

    @JvmStatic
    fun queryByFileId(fileId: Long): TransmissionWrap? =
            dao().queryBuilder().where().eq("file_id", fileId).queryForFirst()?.let { TransmissionWrap.of(it) }

    @JvmStatic
    fun queryByIdentifier(identifier: String): TransmissionWrap? =
            dao().queryBuilder().where().eq("identifier", identifier).queryForFirst()?.let { TransmissionWrap.of(it) }

    @JvmStatic
    fun updateProgress(fileId: Long, current: Long, total: Long) {
        // Updates every row with this file_id in one statement. When no row matches, nothing
        // changes and no error is raised.
        val update = dao().updateBuilder()
        update.updateColumnValue("current", current).updateColumnValue("total", total)
        update.where().eq("file_id", fileId)
        update.update()
    }

    @JvmStatic
    fun updateStatus(fileId: Long, status: Int) {
        val update = dao().updateBuilder()
        update.updateColumnValue("status", status)
        update.where().eq("file_id", fileId)
        update.update()
    }

    /** Transfers that were going on when the app stopped can't go on: they failed. */
    @JvmStatic
    fun resetOngoingToError() {
        val update = dao().updateBuilder()
        update.updateColumnValue("status", TransmissionInfo.STATUS_ERROR)
        update.where().eq("status", TransmissionInfo.STATUS_ONGOING)
        update.update()
    }
}
