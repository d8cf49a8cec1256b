/*
 * Wraps the ORMLite DAO for the service_push table, taken from SnDatabaseHelper's current instance
 * when constructed; a SQLException there is rethrown as IllegalStateException.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.branoro.serviceno.database.SnDatabaseHelper;
import com.branoro.serviceno.info.ServicePushInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The signed-in user's service-number pushes.
 */
public class ServicePushDao {
    /**
     * Fixed at construction, so it keeps using whichever user's helper was open then.
     */
    private final Dao<ServicePushInfo, String> dao;

    public ServicePushDao(Context context) {
        try {
            dao = SnDatabaseHelper.getInstance(context).getDao(ServicePushInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dao<ServicePushInfo, String> getDao() {
        return dao;
    }
}
