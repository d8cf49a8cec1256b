/*
 * Reports whether location can be found by asking the LocationManager system service. Either the
 * GPS provider or the network provider being enabled counts.
 */
package com.drarezo.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location state.
 */
public final class GPSUtils {
    private GPSUtils() {
    }

    /** Whether GPS or network location is switched on. */
    public static boolean isGpsAvailable(Context context) {
        // When no LocationManager is returned, location counts as unavailable.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
