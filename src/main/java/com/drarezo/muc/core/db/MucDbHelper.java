/*
 * getHelper keeps one helper for MucSdk's current context and makes a new one when that context
 * changes. getMucDao creates the DAO for MucInfo on first use and caches it. The first time the
 * database file opens, onCreate makes the muc_info table.
 */
package com.drarezo.muc.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.muc.api.MucSdk;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The MUC client's own database (muc.db): the key-value table of MucInfo that MucStore keeps the
 * login in, so that it outlives the process.
 */
public class MucDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "muc.db";
    /**
     * onUpgrade is empty, so raising this number alone leaves the existing table as it was.
     */
    private static final int DB_VERSION = 1;
    private static MucDbHelper helper;

    private final Context context;
    private Dao<MucInfo, String> mucDao;

    private MucDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The helper of the MUC client's context.
     */
    public static synchronized MucDbHelper getHelper() {
        Context context = MucSdk.getInstance().getContext();
        // The contexts are compared by reference, so a different context object always gives a new
        // helper.
        if (helper == null || helper.context != context) {
            helper = new MucDbHelper(context);
        }
        return helper;
    }

    /**
     * This is synchronized so that two threads cannot both see null and each create the DAO; the
     * String id type matches MucInfo's key field.
     */
    public synchronized Dao<MucInfo, String> getMucDao() throws SQLException {
        if (mucDao == null) {
            mucDao = getDao(MucInfo.class);
        }
        return mucDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MucInfo.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so it is wrapped, and the first open
            // of the database fails instead of going on without the table.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
