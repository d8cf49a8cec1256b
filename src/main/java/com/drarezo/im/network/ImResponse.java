/*
 * Holds one decoded server packet as immutable fields. parse builds it from UTF-8 JSON bytes, and
 * isSuccess compares code with 200.
 */
package com.drarezo.im.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * One JSON packet from the IM server: the answer to a request (same sid, cid and sq, with code
 * and msg) or a push (talk/msg, talk/offMsg, user/kick, sync/onlineStatus).
 */
public class ImResponse {

    public static final int CODE_SUCCESS = 200;

    private final String sid;
    private final String cid;
    private final int sq;
    private final int code;
    private final String msg;
    private final JsonObject data;

    public ImResponse(String sid, String cid, int sq, int code, String msg, JsonObject data) {
        this.sid = sid;
        this.cid = cid;
        this.sq = sq;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Missing fields get defaults. No sq gives 0, no code counts as 200 (success), and an absent
     * or JSON-null sid, cid or msg gives null. Data is kept only when it is an object, so an array
     * or a string gives null. For example, {"sq":3} yields sq 3 and code 200.
     */
    public static ImResponse parse(byte[] payload) {
        // Text that is not JSON, or a top level that is not an object, makes Gson throw; the
        // exception reaches the caller.
        JsonObject o = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement data = o.get("data");
        return new ImResponse(
                string(o, "sid"),
                string(o, "cid"),
                o.has("sq") ? o.get("sq").getAsInt() : 0,
                o.has("code") ? o.get("code").getAsInt() : CODE_SUCCESS,
                string(o, "msg"),
                data != null && data.isJsonObject() ? data.getAsJsonObject() : null);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A numeric value comes back in its string form.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getSid() {
        return sid;
    }

    public String getCid() {
        return cid;
    }

    public int getSq() {
        return sq;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public JsonObject getData() {
        return data;
    }
}
