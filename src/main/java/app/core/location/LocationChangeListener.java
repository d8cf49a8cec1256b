package app.core.location;

import com.drarezo.location.ILocation;

/**
 * Hears the device's location fixes (or why there is none: ILocation.getErrorCode() != 0).
 */
public interface LocationChangeListener {
    void onLocationChanged(ILocation<?> location);
}
