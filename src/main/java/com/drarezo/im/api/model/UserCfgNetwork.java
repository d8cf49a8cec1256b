package com.drarezo.im.api.model;

/**
 * The client configuration the IM REST server keeps for the signed-in user.
 */
public class UserCfgNetwork {
    public String appState;
    public String pushToken;
    public long timestamp;
}
