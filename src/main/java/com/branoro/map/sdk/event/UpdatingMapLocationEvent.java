package com.branoro.map.sdk.event;

import org.json.JSONObject;

/** EventBus event: a new device location, handed to web modules as JSON. */
public class UpdatingMapLocationEvent {

    private final JSONObject jsonObject;

    public UpdatingMapLocationEvent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
