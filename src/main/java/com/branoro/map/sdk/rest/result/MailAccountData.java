package com.branoro.map.sdk.rest.result;

/**
 * A mail account the user stored on the server: address, stored password and the id of its
 * mail server configuration.
 */
public class MailAccountData {
    public String email = "";
    public String password;
    public long protocolId;
}
