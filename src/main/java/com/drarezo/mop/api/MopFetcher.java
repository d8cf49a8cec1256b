package com.drarezo.mop.api;

import android.content.Context;

/**
 * Where the MOP (mobile operation platform) client gets the device and the signed-in employee
 * from when it needs them.
 */
public interface MopFetcher {
    String fetchDeviceId(Context context);

    String fetchEmpId();
}
