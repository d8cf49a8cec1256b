/*
 * ORMLite row of table module_history. The identifier is its primary key, so there is one row per
 * identifier.
 */
package com.branoro.map.sdk.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * How often the user opened a module.
 */
@DatabaseTable(tableName = "module_history")
public class ModuleHistory {
    @DatabaseField(id = true)
    public String identifier;
    @DatabaseField
    public int count;
    @DatabaseField
    public long lastTime;
}
