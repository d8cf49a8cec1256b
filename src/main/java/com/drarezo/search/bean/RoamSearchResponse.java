package com.drarezo.search.bean;

import java.util.List;

/**
 * A page of the roaming message search: the hits, the scrollId that asks for the next page and the
 * number of hits in all.
 */
public class RoamSearchResponse {
    private List<RoamDataBean> data;
    private String scrollId;
    private int total;

    public List<RoamDataBean> getData() {
        return data;
    }

    public String getScrollId() {
        return scrollId;
    }

    public int getTotal() {
        return total;
    }
}
