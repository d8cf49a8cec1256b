/*
 * Builds the "remove_team_members" request in the "team" service. It is shaped like
 * RemoveTeamManagerReq: the constructor sets cid, sid and a fresh sq, and Build attaches a payload
 * of sender, team id, an accounts array, an account_appkeys array and fApp. On the wire, only the
 * cid differs from that request.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class RemoveTeamMemberReq extends BaseInfo<RemoveTeamMemberReq.RemoveTeamMember> {

    public static final String SID = "team";
    public static final String CID = "remove_team_members";

    public RemoveTeamMemberReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Build always creates a new request through the constructor, so each call draws a new sq.
     */
    public static RemoveTeamMemberReq Build(RemoveTeamMember removeTeamMember){
        RemoveTeamMemberReq removeTeamMemberReq = new RemoveTeamMemberReq();
        removeTeamMemberReq.setData(removeTeamMember);
        return removeTeamMemberReq;
    }


    public static class RemoveTeamMember {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        /**
         * Sent as a JSON array under "accounts", with account_appkeys as a separate array.
         */
        @SerializedName("accounts")
        public String[] accounts;

        @SerializedName("account_appkeys")
        public String[] account_appkeys;

        /**
         * Written under "fApp", the same key the other team payloads in this package use.
         */
        @SerializedName("fApp")
        public String fApp;

        public String[] getAccount_appkeys() {
            return account_appkeys;
        }

        public String[] getAccounts() {
            return accounts;
        }

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getfApp() {
            return fApp;
        }

        public void setAccount_appkeys(String[] account_appkeys) {
            this.account_appkeys = account_appkeys;
        }

        public void setAccounts(String[] accounts) {
            this.accounts = accounts;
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
