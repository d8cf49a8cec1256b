package com.branoro.map.sdk.rest.result;

/**
 * A remote data erase order of the MAM server for this device (MamSdk.restClient().waitingExecute).
 */
public class DataEraseInfo {
    private String id;

    public String getId() {
        return id;
    }
}
