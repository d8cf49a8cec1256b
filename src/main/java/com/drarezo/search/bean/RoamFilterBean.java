package com.drarezo.search.bean;

/**
 * One filter chip of the message searches: its key (local_roam_key, session_key, sender_key,
 * date_key), the name shown while it has no value, the value shown once chosen, the raw choice
 * (extra) and, for the date chip, the chosen range in epoch milliseconds.
 */
public class RoamFilterBean {
    public static final int NORMAL_TYPE = 0;
    public static final int CHOOSE_PERSON_TYPE = 1;
    public static final int DATE_TYPE = 2;

    private String key;
    private String name;
    private String value;
    private String extra;
    private int filterType = NORMAL_TYPE;
    private long beginTime;
    private long endTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
