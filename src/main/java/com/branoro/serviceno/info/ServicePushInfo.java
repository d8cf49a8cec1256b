package com.branoro.serviceno.info;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A push of a service number, kept in the local database: its messages (JSON, either a list or
 * one list per language code with "default" as the fallback), where it comes from (sourceType,
 * e.g. "VMM" for meetings) and whether the user has read it.
 */
@DatabaseTable(tableName = "service_push")
public class ServicePushInfo {
    @DatabaseField(id = true)
    private String pushId;
    @DatabaseField
    private String sid;
    @DatabaseField
    private String sourceType;
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private long time;
    @DatabaseField
    private String msgList;

    public String getPushId() {
        return pushId;
    }

    public String getSid() {
        return sid;
    }

    public long getTime() {
        return time;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /** The messages in the locale's language, else the default ones; null when there are none. */
    public List<ServiceMessageInfo> getCurrentMsgList(Locale locale) {
        if (msgList == null || msgList.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement json = gson.fromJson(msgList, JsonElement.class);
        JsonArray array = null;
        if (json.isJsonArray()) {
            array = json.getAsJsonArray();
        } else if (json.isJsonObject()) {
            JsonObject byLanguage = json.getAsJsonObject();
            JsonElement list = byLanguage.get(locale.getLanguage());
            if (list == null) {
                list = byLanguage.get("default");
            }
            array = list != null && list.isJsonArray() ? list.getAsJsonArray() : null;
        }
        if (array == null) {
            return null;
        }
        List<ServiceMessageInfo> messages = new ArrayList<>();
        for (JsonElement element : array) {
            ServiceMessageInfo message = gson.fromJson(element, ServiceMessageInfo.class);
            message.setServicePush(this);
            messages.add(message);
        }
        return messages;
    }
}
