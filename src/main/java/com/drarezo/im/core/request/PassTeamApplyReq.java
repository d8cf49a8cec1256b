/*
 * Builds the "pass_team_apply" request in the "team" service from a PassTeamApply payload. The
 * constructor fixes cid, sid and a fresh sq, and build creates the request and sets the payload as
 * its data. The payload carries the sender side (from, fApp) and the target side (to, toApp), plus
 * a nickname and a "ps" string. It also inherits further fields from WithDeviceInfo.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class PassTeamApplyReq extends BaseInfo<PassTeamApplyReq.PassTeamApply> {

    public static final String SID = "team";
    public static final String CID = "pass_team_apply";

    public PassTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    public static PassTeamApplyReq build(PassTeamApply passTeamApply) {
        PassTeamApplyReq passTeamApplyReq = new PassTeamApplyReq();
        passTeamApplyReq.setData(passTeamApply);
        return passTeamApplyReq;
    }

    /**
     * RejectTeamApply has the same fields, but only this payload extends WithDeviceInfo, so
     * whatever that class declares is serialized alongside these keys.
     */
    public static class PassTeamApply extends WithDeviceInfo {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        @SerializedName("to")
        public String to;

        /**
         * The Java name nickName differs from the wire key "nick_in_team". The field can be
         * renamed freely as long as the annotation stays.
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
