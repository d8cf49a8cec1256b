/*
 * Opens the version-1 net-disk transfer database on the application context and creates the
 * FileInfo and TransmissionInfo tables on first open. The DAOs all share one lazily built helper.
 */
package com.drarezo.lenovo.database

import android.database.sqlite.SQLiteDatabase
import com.branoro.ConnectApplication
import com.drarezo.lenovo.model.FileInfo
import com.drarezo.lenovo.model.TransmissionInfo
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The net-disk transfers' database (files and transfers).
 */
internal class LenovoDatabaseHelper : OrmLiteSqliteOpenHelper(ConnectApplication.getInstance(), "lenovo_transmission.db", null, 1) {

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        TableUtils.createTableIfNotExists(connectionSource, FileInfo::class.java)
        TableUtils.createTableIfNotExists(connectionSource, TransmissionInfo::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * A Kotlin lazy block is synchronized by default, so concurrent first calls from different
         * threads still build a single helper.
         */
        val instance: LenovoDatabaseHelper by lazy { LenovoDatabaseHelper() }
    }
}
