package com.branoro.map.sdk.model;

/**
 * A tag (tab) of the workplace page as the MAP server sends it: its id, identifier and name, its
 * type (0 = native modules; else a card or web page) and platform; showType and showUrl are
 * filled in by the app to tell how the tab's page is shown.
 */
public class UserTagInfo {
    private String id;
    private String tagIdentifier;
    private String name;
    private int tagType;
    private int platform;
    private String foreignUrl;
    private int showType;
    private String showUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagIdentifier() {
        return tagIdentifier;
    }

    public void setTagIdentifier(String tagIdentifier) {
        this.tagIdentifier = tagIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public void setForeignUrl(String foreignUrl) {
        this.foreignUrl = foreignUrl;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }
}
