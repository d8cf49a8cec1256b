/*
 * Builds the "syncDone" request in the "sync" service. The constructor sets cid, sid and a fresh
 * sq and logs "prepare syncDone". There is no factory here, so the Data payload with its two
 * timestamps must be set separately.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.ImLogger;
import app.core.sdk.internal.manager.SqGenerator;

public class SyncDoneReq extends BaseInfo<SyncDoneReq.Data> {

    public static final String SID = "sync";
    public static final String CID = "syncDone";

    public SyncDoneReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
        ImLogger.getInstance().info("prepare " + CID);
    }

    public static class Data{
        /**
         * Boxed Long, so each timestamp can be left null instead of defaulting to zero.
         */
        @SerializedName("setCacheTimestamp")
        public Long setCacheTimestamp;

        @SerializedName("timestamp")
        public Long timestamp;

        public Long getSetCacheTimestamp() {
            return setCacheTimestamp;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setSetCacheTimestamp(Long setCacheTimestamp) {
            this.setCacheTimestamp = setCacheTimestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
