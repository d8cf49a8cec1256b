package com.drarezo.muc.core.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored value of the MUC client (MucStore), under its key.
 */
@DatabaseTable(tableName = "muc_info")
public class MucInfo {
    @DatabaseField(id = true)
    private String key;
    @DatabaseField
    private String value;

    MucInfo() {
    }

    public MucInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
