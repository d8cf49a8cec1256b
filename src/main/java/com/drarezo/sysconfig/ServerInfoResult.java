package com.drarezo.sysconfig;

import com.google.gson.JsonElement;

/**
 * One entry of the server configuration (servers scope): its code and its value, mostly a JSON
 * object of settings.
 */
public class ServerInfoResult {
    private String code;
    private JsonElement value;

    public String getCode() {
        return code;
    }

    public JsonElement getValue() {
        return value;
    }
}
