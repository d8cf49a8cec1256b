/*
 * Wraps the ORMLite Dao for ModuleInfo, keyed by identifier, in one shared instance. Writes keep
 * taskCount, the badge count set by updateBadgeCount. save copies that count from the stored row,
 * and replaceAll goes through save, so storing server data does not overwrite the local count.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.branoro.map.sdk.database.MapDatabaseHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The modules the user may use, as last loaded from the MAP server.
 */
public class ModuleDao {
    private static ModuleDao instance;
    private final Dao<ModuleInfo, String> dao;

    public static synchronized ModuleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleDao(context);
        }
        return instance;
    }

    private ModuleDao(Context context) {
        try {
            dao = MapDatabaseHelper.getInstance(context).getDao(ModuleInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<ModuleInfo> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        // A null identifier gives null without a query.
        return identifier == null ? null : dao.queryForId(identifier);
    }

    public void updateBadgeCount(String identifier, int count) throws SQLException {
        dao.updateRaw("UPDATE module SET taskCount = ? WHERE identifier = ?", String.valueOf(count), identifier);
    }

    /** Stores one module, keeping its badge count. */
    public void save(ModuleInfo module) throws SQLException {
        // Without this lookup, createOrUpdate would write the incoming taskCount over the stored
        // one.
        ModuleInfo old = dao.queryForId(module.getIdentifier());
        if (old != null) {
            module.setTaskCount(old.getTaskCount());
        }
        dao.createOrUpdate(module);
    }

    /** Replaces the stored modules with these, keeping the badge counts of those that stay. */
    public void replaceAll(final List<ModuleInfo> modules) throws Exception {
        // The deletes and saves run as one batch through ORMLite's callBatchTasks; save's own
        // lookup runs inside that batch too.
        dao.callBatchTasks((Callable<Void>) () -> {
            List<ModuleInfo> old = dao.queryForAll();
            for (ModuleInfo module : old) {
                boolean kept = false;
                for (ModuleInfo m : modules) {
                    // Each stored module is checked against every new one. Stored A and B against
                    // new B and C deletes A, keeps B's badge count and adds C. An empty list
                    // deletes all stored modules.
                    kept |= module.getIdentifier().equals(m.getIdentifier());
                }
                if (!kept) {
                    dao.delete(module);
                }
            }
            for (ModuleInfo module : modules) {
                save(module);
            }
            return null;
        });
    }
}
