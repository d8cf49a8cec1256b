package com.drarezo.im.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One member of a team and the role it has there (owner, manager or plain member). Roles are the
 * strings "1", "2" and "3", so that they sort by rank (the member list compares them).
 */
public class Member implements Serializable {

    public static final String ROLE_OWNER = "1";
    public static final String ROLE_MANAGER = "2";
    public static final String ROLE_MEMBER = "3";

    @SerializedName("team_id")
    public String team_id;

    @SerializedName("accountid")
    public String account;

    @SerializedName("appKey")
    public String accountApp;

    @SerializedName("nick_in_team")
    public String nick_in_team;

    @SerializedName("role")
    public String role;

    public String getTeam_id() {
        return team_id;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountApp() {
        return accountApp;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isOwner() {
        return ROLE_OWNER.equals(role);
    }

    public boolean isManager() {
        return ROLE_MANAGER.equals(role);
    }

    public boolean isGroupMember() {
        return !isOwner() && !isManager();
    }

    public void becomeOwner() {
        role = ROLE_OWNER;
    }

    public void becomeGroupMember() {
        role = ROLE_MEMBER;
    }
}
