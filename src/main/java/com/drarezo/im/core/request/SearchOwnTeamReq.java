/*
 * Holds the search fields "from", "value" and "app_key" as a plain Gson body. Unlike the BaseInfo
 * requests, it has no sid, cid or sq of its own.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

public class SearchOwnTeamReq {

    @SerializedName("from")
    public String from;

    @SerializedName("value")
    public String value;

    /**
     * The field appkey is written under "app_key".
     */
    @SerializedName("app_key")
    public String appkey;

    public String getAppkey() {
        return appkey;
    }

    public String getFrom() {
        return from;
    }

    public String getValue() {
        return value;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
