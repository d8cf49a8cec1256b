/*
 * Builds the "update_team" request in the "team" service. The constructor stamps cid, sid and a
 * fresh sq. build sets an UpdateTeamInfo payload carrying the sender, the TeamInfo under "team"
 * and the optional fApp.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.TeamInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class UpdateTeamReq extends BaseInfo<UpdateTeamReq.UpdateTeamInfo> {

    public static final String SID = "team";
    public static final String CID = "update_team";

    public UpdateTeamReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Lower-case build, like LeaveTeamReq and PassTeamApplyReq. Data is set only here.
     */
    public static UpdateTeamReq build(UpdateTeamInfo updateTeamInfo) {
        UpdateTeamReq updateTeamReq = new UpdateTeamReq();
        updateTeamReq.setData(updateTeamInfo);
        return updateTeamReq;
    }

    public static class UpdateTeamInfo {

        @SerializedName("from")
        public String from;

        /**
         * The accessors are named getTeamInfo and setTeamInfo, but the field is team and the wire
         * key is "team".
         */
        @SerializedName("team")
        public TeamInfo team;


        /**
         * 当前客户端应用的appkey,即需要加入某个应用下的Team时放置该应用的appkey;不处理跨应用时候无需该字段
         **/
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public TeamInfo getTeamInfo() {
            return team;
        }

        public String getfApp() {
            return fApp;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTeamInfo(TeamInfo team) {
            this.team = team;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
