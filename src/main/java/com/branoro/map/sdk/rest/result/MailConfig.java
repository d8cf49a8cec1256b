package com.branoro.map.sdk.rest.result;

/**
 * A mail server configuration the MAP server offers (protocol id, name, type such as IMAP or
 * Exchange, server URL).
 */
public class MailConfig {
    private String id;
    private String name = "";
    private String emailType = "";
    private String url;
    private String password;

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
}
