package com.drarezo.im.provider;

import android.database.Cursor;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;

import app.data.manager.MessageDao;

/**
 * Reads the IM database's rows for lists fed from a Cursor.
 */
public final class ImProvider {
    private ImProvider() {
    }

    /**
     * Fills message from the Cursor's current row of the Message table and returns it.
     */
    public static IMMessage parseCursor(Cursor cursor, IMMessage message) {
        IMRawColumn row = new IMRawColumn();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], cursor.isNull(i) ? null : cursor.getString(i));
        }
        MessageDao.getInstance().parse(row, message);
        return message;
    }
}
