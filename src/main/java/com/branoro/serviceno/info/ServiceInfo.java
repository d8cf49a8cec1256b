package com.branoro.serviceno.info;

/**
 * A service number (public account): its sid and name.
 */
public class ServiceInfo {
    private String sid;
    private String name;

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }
}
