package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceMessageInfo;

/** EventBus event: the user opened a service-account message about a mail. */
public class ServiceOpenMailEvent {

    private final ServiceMessageInfo info;

    public ServiceOpenMailEvent(ServiceMessageInfo info) {
        this.info = info;
    }

    public ServiceMessageInfo getInfo() {
        return info;
    }
}
