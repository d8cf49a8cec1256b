package com.branoro.serviceno.event;

/** EventBus event: the service account with this id is shown in the session list. */
public class ServiceInSessionEvent {

    private final String serviceId;

    public ServiceInSessionEvent(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
