/*
 * One shared instance maps each caller's LocationChangeListener to the platform listener
 * registered for it, so a repeated request or removeLocationUpdates can unregister the right one.
 * Each fix then goes through report, which looks up the address on an io thread and delivers the
 * result on the main thread.
 */
package com.drarezo.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.drarezo.base.BaseApplication;
import com.drarezo.log.MLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.location.LocationChangeListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device's location, from the system location service: each fix goes, with its address (by
 * the platform geocoder), to the listener on the main thread. Without the location permission or
 * an enabled provider, the listener gets a fix with an error code instead.
 */
public final class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();
    /**
     * The shortest time between fixes asked of the platform; the distance filter is 0, so time
     * alone limits the rate.
     */
    private static final long MIN_INTERVAL_MS = 2000L;

    /**
     * The map is concurrent because entries are removed inside platform callbacks on the main
     * looper as well as by the public methods.
     */
    private final Map<LocationChangeListener, LocationListener> requests = new ConcurrentHashMap<>();

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for fixes for listener: only the next one, or every one with a continuous request. A
     * listener asking again ends its earlier request.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest.Options options, LocationChangeListener listener) {
        Context context = BaseApplication.getInstance();
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The old request is removed before the checks, so a listener asking again loses it even
        // when the new request then fails for want of permission or provider.
        LocationListener previous = requests.remove(listener);
        if (previous != null) {
            system.removeUpdates(previous);
        }
        // Either fine or coarse permission is enough; the error reaches the listener synchronously
        // on the caller's thread, not through report.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationChanged(DeviceLocation.error(DeviceLocation.ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        // The network provider is preferred to GPS when both are on.
        String provider = system.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ? android.location.LocationManager.NETWORK_PROVIDER
                : system.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ? android.location.LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            listener.onLocationChanged(DeviceLocation.error(DeviceLocation.ERROR_NO_PROVIDER, "no location provider enabled"));
            return;
        }
        LocationListener request = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A one-shot request unregisters itself on its first fix, whether a live one or
                // the replayed last known one.
                if (!options.isContinuous()) {
                    system.removeUpdates(this);
                    requests.remove(listener);
                }
                report(context, location, listener);
            }
        };
        requests.put(listener, request);
        system.requestLocationUpdates(provider, MIN_INTERVAL_MS, 0f, request, Looper.getMainLooper());
        // Replaying the cached fix gives a result at once; for a one-shot request this also ends
        // the request, so the updates just registered are removed again.
        Location last = system.getLastKnownLocation(provider);
        if (last != null) {
            request.onLocationChanged(last);
        }
    }

    /** Ends the listener's request, if it has one. */
    public void removeLocationUpdates(LocationChangeListener listener) {
        LocationListener request = requests.remove(listener);
        if (request != null) {
            ((android.location.LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(request);
        }
    }

    private static void report(Context context, Location fix, LocationChangeListener listener) {
        // A geocoder failure still yields a fix, with a null address, because addressOf returns
        // null; errors in the chain itself are only logged and the listener hears nothing.
        Observable.fromCallable(() -> DeviceLocation.of(fix, addressOf(context, fix.getLatitude(), fix.getLongitude())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onLocationChanged, MLog::e);
    }

    /** The geocoder's address at the point, or null when it has none. */
    public static Address addressOf(Context context, double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // Asks for at most one result and takes the first.
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }
}
