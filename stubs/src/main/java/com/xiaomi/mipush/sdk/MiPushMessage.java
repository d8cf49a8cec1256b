/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (not served): one pushed message as the
 * receiver gets it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private int notifyId;
    private String title;
    private String content;
    private String description;
    private HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage(int notifyId, String title, String content, String description, Map<String, String> extra) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.description = description;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
