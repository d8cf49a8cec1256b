/*
 * Keeps one ModuleHistory row per module identifier, recording how often and when it was last
 * opened, in the shared MAP database.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.branoro.map.sdk.database.MapDatabaseHelper;
import com.branoro.map.sdk.database.model.ModuleHistory;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * How often the user opened each module.
 */
public class ModuleHistoryDao {
    private static ModuleHistoryDao instance;
    private final Dao<ModuleHistory, String> dao;

    public static synchronized ModuleHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleHistoryDao(context);
        }
        return instance;
    }

    private ModuleHistoryDao(Context context) {
        try {
            dao = MapDatabaseHelper.getInstance(context).getDao(ModuleHistory.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Counts one more opening of the module; returns how often it has been opened now. */
    public synchronized int increaseCount(ModuleInfo module) throws SQLException {
        // A missing module or identifier counts nothing and returns 0, without touching the table.
        if (module == null || module.getIdentifier() == null) {
            return 0;
        }
        // The method is synchronized, so two openings at once cannot read the same count and lose
        // one.
        ModuleHistory history = dao.queryForId(module.getIdentifier());
        if (history == null) {
            history = new ModuleHistory();
            history.identifier = module.getIdentifier();
        }
        // A new row is made only on the first opening; lastTime is stored in milliseconds.
        history.count++;
        history.lastTime = System.currentTimeMillis();
        dao.createOrUpdate(history);
        return history.count;
    }
}
