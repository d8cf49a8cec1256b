package com.drarezo.mail;

/**
 * A mail server configuration of the app's backend (the JSON of
 * com.branoro.map.sdk.rest.result.MailConfig, copied by Gson). emailType names the protocol
 * ("Exchange..." for the gateway, else IMAP); url is the gateway's base URL, or for IMAP the two
 * servers "imap[+ssl|+tls]://host:port;smtp[+ssl|+tls]://host:port".
 */
public class MailConfig {
    private String id;
    private String name = "";
    private String emailType = "";
    private String url;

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
}
