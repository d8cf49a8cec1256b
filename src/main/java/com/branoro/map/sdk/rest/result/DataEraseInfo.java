package com.branoro.map.sdk.rest.result;

/**
 * A pending remote data-erase request of this device (MAM); its id is reported back when the
 * erase is done.
 */
public class DataEraseInfo {
    private String id;

    public String getId() {
        return id;
    }
}
