package com.branoro.map.sdk.rest.result;

import com.google.gson.annotations.SerializedName;

/**
 * A mail server configuration the MAP server offers (protocol id, name, type such as IMAP or
 * Exchange, server URL), and whether it is the one a user's default mail account uses.
 */
public class MailConfig {
    private String id;
    private String name = "";
    private String emailType = "";
    private String url;
    private String password;
    @SerializedName("isDefault")
    private boolean isDefaultX;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmailType() {
        return emailType;
    }

    public String getUrl() {
        return url;
    }

    public String getPassword() {
        return password;
    }

    public boolean isDefaultX() {
        return isDefaultX;
    }
}
