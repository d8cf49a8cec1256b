/*
 * Holds one user's two online flags. The three checks are mutually exclusive: at most one is true,
 * and none is true when both flags differ from 1.
 */
package com.drarezo.im.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user's terminals online, as the user/refreshOnlineStatus answer lists them (1 = online).
 */
public class UserOnlineStatus implements Serializable {

    @SerializedName("app")
    private String app;

    @SerializedName("mobile_online_status")
    private int mobileOnlineStatus;

    @SerializedName("pc_online_status")
    private int pcOnlineStatus;

    @SerializedName("user_id")
    private String username;

    public UserOnlineStatus(String app, int mobileOnlineStatus, int pcOnlineStatus, String username) {
        this.app = app;
        this.mobileOnlineStatus = mobileOnlineStatus;
        this.pcOnlineStatus = pcOnlineStatus;
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public boolean isMobileOnline() {
        // Example: mobile 1 and pc 1 give false here and in isPcOnline, and true in isAllOnline.
        return mobileOnlineStatus == 1 && pcOnlineStatus != 1;
    }

    public boolean isPcOnline() {
        return pcOnlineStatus == 1 && mobileOnlineStatus != 1;
    }

    public boolean isAllOnline() {
        return pcOnlineStatus == 1 && mobileOnlineStatus == 1;
    }
}
