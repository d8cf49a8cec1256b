package com.drarezo.im.api;

/**
 * The settings of the IM client (MIMClient.getBuilder()): the chat and file servers, which the app
 * takes from its build settings, and the signed-in account that MIMClient.onResume fills in from
 * the MUC login.
 */
public class MIMSdkOption {

    /** The chat socket of the IM server. */
    public String host;
    public int port;

    /** The file socket of the IM server (4.0 and 5.0 senders). */
    public String fileServer;
    public int filePort;
    public String fileServerV5;
    public int filePortV5;

    /** Base URL of the IM REST server (roaming search, online status, access). */
    public String immHost;

    public String appKey;
    public String username;
    public String empId;
    public String token;

    /** Heartbeat period of the chat socket, in seconds. */
    public int heartbeatInterval = 30;

    public boolean debug;
    public Boolean isDevVersion;
    public boolean isDelSessionSync;

    /** Key of MessageCrypto's AES and salt of its MD5 (AppConfig.emk() and r123()). */
    public String emk;
    public String r123;

    public String getUsername() {
        return username;
    }
}
