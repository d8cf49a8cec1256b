/*
 * Builds the "remove_team_managers" request in the "team" service. The constructor stamps cid, sid
 * and a fresh sq. Build wraps a RemoveTeamManager payload: the sender, the team id, the accounts
 * to act on, their app keys in a second array, and fApp.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class RemoveTeamManagerReq extends BaseInfo<RemoveTeamManagerReq.RemoveTeamManager> {

    public static final String SID = "team";
    public static final String CID = "remove_team_managers";

    public RemoveTeamManagerReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Capitalised Build, matching RemoveTeamMemberReq and UpdateTeamHeadReq rather than the
     * lower-case build of LeaveTeamReq.
     */
    public static RemoveTeamManagerReq Build(RemoveTeamManager removeTeamManager){
        RemoveTeamManagerReq removeTeamManagerReq = new RemoveTeamManagerReq();
        removeTeamManagerReq.setData(removeTeamManager);
        return removeTeamManagerReq;
    }


    public static class RemoveTeamManager {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        /**
         * Accounts are sent as a JSON array under "accounts". The app keys travel separately under
         * "account_appkeys" and are filled through their own setter.
         */
        @SerializedName("accounts")
        public String[] accounts;

        /**
         * The Java field keeps the underscore name, so its accessors are getAccount_appkeys and
         * setAccount_appkeys.
         */
        @SerializedName("account_appkeys")
        public String[] account_appkeys;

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
