/*
 * Builds the "reject_team_apply" request in the "team" service. The constructor stamps cid, sid
 * and a fresh sq, and build attaches a RejectTeamApply payload as data. The payload names the
 * sender (from, fApp), the team (id) and the target (to, toApp), plus a nickname sent as
 * "nick_in_team" and a "ps" string.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class RejectTeamApplyReq extends BaseInfo<RejectTeamApplyReq.RejectTeamApply> {

    public static final String SID = "team";
    public static final String CID = "reject_team_apply";


    public RejectTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * build goes through the no-arg constructor, so every rejection request gets its own sq before
     * its data is set.
     */
    public static RejectTeamApplyReq build(RejectTeamApply rejectTeamApply) {
        RejectTeamApplyReq rejectTeamApplyReq = new RejectTeamApplyReq();
        rejectTeamApplyReq.setData(rejectTeamApply);
        return rejectTeamApplyReq;
    }

    /**
     * Has the same keys as PassTeamApply but does not extend WithDeviceInfo, so no fields from
     * that class are sent with a rejection.
     */
    public static class RejectTeamApply {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        @SerializedName("to")
        public String to;

        /**
         * The wire key is "nick_in_team", not "nickName": the annotation, not the Java name,
         * decides what Gson writes.
         */
        @SerializedName("nick_in_team")
        public String nickName;

        @SerializedName("ps")
        public String ps;

        @SerializedName("toApp")
        public String toApp;

        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPs() {
            return ps;
        }

        public String getTo() {
            return to;
        }

        public String getToApp() {
            return toApp;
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

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPs(String ps) {
            this.ps = ps;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setToApp(String toApp) {
            this.toApp = toApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
