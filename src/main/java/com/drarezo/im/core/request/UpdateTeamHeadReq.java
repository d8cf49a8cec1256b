/*
 * Builds the "update_team_head" request in the "team" service. The constructor stamps cid, sid and
 * a fresh sq. Build attaches an UpdateTeamHead payload with the sender, team id, a "headinfo"
 * string and the optional fApp.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class UpdateTeamHeadReq extends BaseInfo<UpdateTeamHeadReq.UpdateTeamHead> {

    public static final String SID = "team";
    public static final String CID = "update_team_head";

    public UpdateTeamHeadReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Build is the only method here that sets data, and it does so after the constructor has
     * already assigned sq.
     */
    public static UpdateTeamHeadReq Build(UpdateTeamHead updateTeamHead){
        UpdateTeamHeadReq updateTeamHeadReq = new UpdateTeamHeadReq();
        updateTeamHeadReq.setData(updateTeamHead);
        return updateTeamHeadReq;
    }


    public static class UpdateTeamHead {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        /**
         * headinfo passes through as a plain string. This class does not parse or check its
         * contents.
         */
        @SerializedName("headinfo")
        public String headinfo;

        /**
         * 当前客户端应用的appkey,即需要加入某个应用下的Team时放置该应用的appkey;不处理跨应用时候无需该字段
         **/
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getHeadinfo() {
            return headinfo;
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

        /**
         * No check is made, so an empty or null value is stored as given.
         */
        public void setHeadinfo(String headinfo) {
            this.headinfo = headinfo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
