package com.drarezo.im.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every request on the IM socket: the service (sid), the command (cid), the
 * sequence number the answer echoes (sq) and the payload (data). RequestEncoder writes it as JSON.
 */
public class BaseInfo<T> {

    @SerializedName("sid")
    public String sid;

    @SerializedName("cid")
    public String cid;

    @SerializedName("sq")
    public int sq;

    @SerializedName("data")
    public T data;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
