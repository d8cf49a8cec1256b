/*
 * Opens map_sdk.db through ORMLite once per process, on the application context. When the file is
 * first made, it creates the module and module-history tables. ModuleDao and ModuleHistoryDao both
 * get their ORMLite Dao objects from this single helper.
 */
package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.map.sdk.database.model.ModuleHistory;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The MAP module's own database: the modules the user may use and how often each was opened.
 */
public class MapDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String NAME = "map_sdk.db";
    private static final int VERSION = 1;
    private static MapDatabaseHelper instance;

    /**
     * The application context keeps the static helper from holding a screen.
     */
    public static synchronized MapDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MapDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private MapDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistory.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so a failed table creation is
            // rethrown unchecked and opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
