/*
 * Builds the "get_team_members" request in the "team" service. The constructor stamps the command,
 * the service and a fresh sq from SqGenerator. Build then attaches a GetTeamMember payload, and
 * its Gson-named fields become the request's data.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class GetTeamMembersReq extends BaseInfo<GetTeamMembersReq.GetTeamMember> {

    public static final String SID = "team";
    public static final String CID = "get_team_members";


    public GetTeamMembersReq() {
        setCid(CID);
        setSid(SID);
        // Every instance takes a new value from the shared SqGenerator, even one that ends up
        // unused.
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Build is the only path here that sets data, so an instance made with the plain constructor
     * carries no payload.
     */
    public static GetTeamMembersReq Build(GetTeamMember member) {
        GetTeamMembersReq getTeamMembersReq = new GetTeamMembersReq();
        getTeamMembersReq.setData(member);
        return getTeamMembersReq;
    }

    public static class GetTeamMember {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        /**
         * Sent as a string under the key "timeTag". This class neither reads nor formats it.
         */
        @SerializedName("timeTag")
        public String timeTag;

        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getTimeTag() {
            return timeTag;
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

        public void setTimeTag(String timeTag) {
            this.timeTag = timeTag;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
