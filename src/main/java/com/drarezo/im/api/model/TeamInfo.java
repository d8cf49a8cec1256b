/*
 * Holds a team as its JSON arrives. Gson maps each public field through its SerializedName key,
 * and Java serialization carries the same fields. The transient tag is left out of both.
 */
package com.drarezo.im.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A team (group chat), as the team service sends it and the TeamInfo table keeps it.
 */
public class TeamInfo implements Serializable {

    public static final String JOIN_MODE_NO_VERIFY = "noVerify";

    @SerializedName("team_id")
    public String team_id;

    @SerializedName("name")
    public String name;

    @SerializedName("app_key")
    public String app_key;

    @SerializedName("owner")
    public String owner;

    @SerializedName("headinfo")
    public String headinfo;

    @SerializedName("join_mode")
    public String join_mode;

    @SerializedName("enable_member_invite")
    public boolean enable_member_invite;

    /**
     * The one field whose Java name differs from its JSON key. The annotation keeps the key
     * "client_custom" if the field is renamed.
     */
    @SerializedName("client_custom")
    public String clientCustom;

    @SerializedName("member_num")
    public int member_num;

    /** 1 for a department group. */
    @SerializedName("depart")
    public int depart;

    @SerializedName("timeTag")
    public String timeTag;

    /**
     * Transient, so Gson and Java serialization skip it, and a team read back from JSON or a
     * stream has no tag.
     */
    private transient Object tag;

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getOwner() {
        return owner;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public String getJoin_mode() {
        return join_mode;
    }

    public boolean isEnable_member_invite() {
        return enable_member_invite;
    }

    public String getClientCustom() {
        return clientCustom;
    }

    public int getMember_num() {
        return member_num;
    }

    /**
     * Only exactly 1 counts as a department group. 0 and any other number give false.
     */
    public boolean isDepartGroup() {
        return depart == 1;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
