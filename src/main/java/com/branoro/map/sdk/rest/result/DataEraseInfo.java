package com.branoro.map.sdk.rest.result;

/**
<<<<<<< HEAD
 * A pending remote data-erase request of this device (MAM); its id is reported back when the
 * erase is done.
=======
 * A remote data erase order of the MAM server for this device (MamSdk.restClient().waitingExecute).
>>>>>>> net
 */
public class DataEraseInfo {
    private String id;

    public String getId() {
        return id;
    }
}
