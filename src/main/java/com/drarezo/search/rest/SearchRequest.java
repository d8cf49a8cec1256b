/*
 * The JSON body for searchRoam, holding the keyword, the optional sid, the time window, the page
 * size and scrollId. type defaults to 1 and subType to a fixed list of codes, so a caller only
 * needs to set what differs. The fields are public, and each getter or setter reads or writes only
 * the field it is named for.
 */
package com.drarezo.search.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchRequest implements Serializable {

    public String keyword;
    public int type = 1;
    public String sid;
    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass per instance. It holds a
     * reference to its enclosing SearchRequest, and setSubType replaces the whole list.
     */
    public List<Integer> subType = new ArrayList<Integer>() {{
        add(1);
        add(2);
        add(7);
        add(11);
        add(16);
        add(17);
        add(18);
        add(22);
        add(26);
        add(27);
        add(40);
        add(71);
        add(334);
    }
    };
    /**
     * Both stay 0 unless a caller sets them.
     */
    public long startTime;
    public long endTime;
    public int pageSize;
    public String scrollId;
    public String fId;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public List<Integer> getSubType() {
        return subType;
    }

    public void setSubType(List<Integer> subType) {
        this.subType = subType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getScrollId() {
        return scrollId;
    }

    public void setScrollId(String scrollId) {
        this.scrollId = scrollId;
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }
}
