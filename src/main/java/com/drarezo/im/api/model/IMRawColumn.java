package com.drarezo.im.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a raw query on the IM database: the column values by column name.
 */
public class IMRawColumn {

    private final Map<String, String> values = new HashMap<>();

    public void put(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }

    public long getLong(String column) {
        String v = values.get(column);
        if (v == null || v.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(v);
        }
    }

    public int getInt(String column) {
        return (int) getLong(column);
    }
}
