/*
 * Builds the "leave_team" request in the "team" service. The constructor fixes cid, sid and a new
 * sq. build wraps a LeaveTeam payload, naming the sender ("from") and the team ("id"), as the
 * request data.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class LeaveTeamReq extends BaseInfo<LeaveTeamReq.LeaveTeam> {

    public static final String SID = "team";
    public static final String CID = "leave_team";

    /**
     * Values are set in this order: cid, sid, then sq. Data stays unset until build is called.
     */
    public LeaveTeamReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Lower-case build, unlike the capitalised Build factories of some sibling requests, so
     * callers must use this exact name.
     */
    public static LeaveTeamReq build(LeaveTeam leaveTeam) {
        LeaveTeamReq leaveTeamReq = new LeaveTeamReq();
        leaveTeamReq.setData(leaveTeam);
        return leaveTeamReq;
    }

    public static class LeaveTeam {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        /**
         * 当前客户端应用的appkey,即需要加入某个应用下的Team时放置该应用的appkey;不处理跨应用时候无需该字段
         **/
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getfApp() {
            return fApp;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
