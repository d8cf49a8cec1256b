/*
 * Holds a team id and a Member under "memberinfo" as a plain Gson body. It lacks the sid, cid and
 * sq that the BaseInfo requests in this package set.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.Member;

/**
 * "updateTeamMember":{
 * "memberinfo":{
 * "accountid":"40460",
 * "appKey":"TEST",
 * "private":"{\"good\":\"yes\"}",
 * "public":"p private 10000",
 * "useMobile":true,
 * "useWorkplatform":true
 * }
 * }
 */
public class UpdateTeamMemberInfoReq {

    @SerializedName("id")
    public String id;

    /**
     * The Member class's own annotations decide the keys written inside "memberinfo".
     */
    @SerializedName("memberinfo")
    public Member memberinfo;

    public String getId() {
        return id;
    }

    public Member getMemberinfo() {
        return memberinfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberinfo(Member memberinfo) {
        this.memberinfo = memberinfo;
    }
}
