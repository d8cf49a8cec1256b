package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceMessageInfo;

/** EventBus event: the user opened a service-account message; action is the tapped action. */
public class ServiceOpenContentEvent {

    private final ServiceMessageInfo info;
    private final Integer action;

    public ServiceOpenContentEvent(ServiceMessageInfo info, Integer action) {
        this.info = info;
        this.action = action;
    }

    public ServiceMessageInfo getInfo() {
        return info;
    }

    public Integer getAction() {
        return action;
    }
}
