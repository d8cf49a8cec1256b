package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A module (widget) of the MAP server: an H5 package (modType 0, unpacked under its identifier),
 * a foreign URL (modType 1) or a native/foreign app (other types). Kept in the local module table
 * (ModuleDao) with its badge count.
 */
@DatabaseTable(tableName = "module")
public class ModuleInfo {
    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String version;
    @DatabaseField
    private int modType;
    @DatabaseField
    private String foreignUrl;
    @DatabaseField
    private String downloadUrl;
    @DatabaseField
    private String taskCountUrl;
    @DatabaseField
    private int taskCount;
    @DatabaseField
    private boolean isFavorite;
    /** Set by ModuleBean when an older version of this module is installed. */
    private transient boolean updatable;
    /** Free slot for the views that show the module (e.g. a sort weight). */
    private transient Object tag;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getModType() {
        return modType;
    }

    public void setModType(int modType) {
        this.modType = modType;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public void setForeignUrl(String foreignUrl) {
        this.foreignUrl = foreignUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTaskCountUrl() {
        return taskCountUrl;
    }

    public void setTaskCountUrl(String taskCountUrl) {
        this.taskCountUrl = taskCountUrl;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
