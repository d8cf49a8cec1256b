package com.branoro.map.sdk.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The extras handed to H5 modules (plugins): stored per module identifier before the module
 * opens, and read from a module URL's query.
 */
public class PluginBean {
    @SuppressLint("StaticFieldLeak")
    private static PluginBean instance;
    private final Map<String, JSONObject> extras = new HashMap<>();

    public static synchronized PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean();
        }
        return instance;
    }

    public synchronized void setExtras(String identifier, JSONObject extra) {
        if (identifier != null) {
            extras.put(identifier, extra);
        }
    }

    /** The extras as JSON text; text that is not a JSON object is not stored. */
    public void setExtrasStr(String identifier, String extra) {
        try {
            setExtras(identifier, extra == null ? null : new JSONObject(extra));
        } catch (JSONException ignored) {
        }
    }

    /** The query parameters of the URL as a JSON object. */
    public JSONObject getUrlExtras(String url) {
        JSONObject json = new JSONObject();
        int start = url.indexOf('?');
        String query = start < 0 ? url : url.substring(start + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                json.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
