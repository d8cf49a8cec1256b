/*
 * Keeps one open ORMLite helper for the signed-in user's service-number database, in a file named
 * serviceno_ plus the uid plus .db. getInstance reopens it whenever MucSdk.uid() differs from the
 * uid it was opened for, closing the previous helper first, and release closes it and clears both
 * statics. onCreate makes the service_push table for ServicePushInfo.
 */
package com.branoro.serviceno.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.muc.api.MucSdk;
import com.branoro.serviceno.info.ServicePushInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The service-number database of the signed-in user (one file per user).
 */
public class SnDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int VERSION = 1;
    private static SnDatabaseHelper instance;
    /**
     * The uid the open helper belongs to; it is null whenever instance is null.
     */
    private static String instanceUid;

    public static synchronized SnDatabaseHelper getInstance(Context context) {
        String uid = MucSdk.uid();
        // Switching users: if the helper was opened for uid a and MucSdk.uid() now returns b, the
        // helper for a is closed and serviceno_b.db is opened. MucSdk.uid() must be non-null here.
        if (instance == null || !uid.equals(instanceUid)) {
            release();
            // The application context keeps the long-lived helper from holding an activity.
            instance = new SnDatabaseHelper(context.getApplicationContext(), "serviceno_" + uid + ".db");
            instanceUid = uid;
        }
        return instance;
    }

    /** Closes the current user's database (e.g. at logout). */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
            instanceUid = null;
        }
    }

    private SnDatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ServicePushInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
