/*
 * Builds the "refreshOnlineStatus" request in the "user" service, carrying arrays of user ids and
 * app keys. The constructor sets cid, sid and a fresh sq and logs "prepare refreshOnlineStatus"
 * through ImLogger. build then attaches the payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.ImLogger;
import app.core.sdk.internal.manager.SqGenerator;

public class RefreshOnlineStatusReq extends BaseInfo<RefreshOnlineStatusReq.RefreshOnlineStatus> {

    public static final String SID = "user";
    public static final String CID = "refreshOnlineStatus";


    public RefreshOnlineStatusReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
        // Logged on every construction, including each call to build, because build goes through
        // this constructor.
        ImLogger.getInstance().info("prepare " + CID);
    }

    public static RefreshOnlineStatusReq build(RefreshOnlineStatus refreshOnlineStatus) {
        RefreshOnlineStatusReq refreshOnlineStatusReq = new RefreshOnlineStatusReq();
        refreshOnlineStatusReq.setData(refreshOnlineStatus);
        return refreshOnlineStatusReq;
    }

    public static class RefreshOnlineStatus {

        @SerializedName(value = "users")
        public String[] users;

        /**
         * Gson writes each array as a JSON array of strings. The two arrays are set independently
         * through their own setters.
         */
        @SerializedName(value = "appkeys")
        public String[] appkeys;

        public String[] getAppkeys() {
            return appkeys;
        }

        public String[] getUsers() {
            return users;
        }

        public void setAppkeys(String[] appkeys) {
            this.appkeys = appkeys;
        }

        public void setUsers(String[] users) {
            this.users = users;
        }
    }
}
