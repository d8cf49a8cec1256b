package com.drarezo.im.api.type;

/** Which sessions the session list shows. */
public enum SessionFilterType {
    ALL, UNREAD, GROUP, SERVICE_NO
}
