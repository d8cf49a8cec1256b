/*
 * Instances are built only through the companion factories. Both of() forms set error code 0 and
 * read the address fields from the optional Address; error() sets zero coordinates and no address.
 * Every address getter is null when no Address was found, and cityCode is always null.
 */
package com.drarezo.location

import android.location.Address
import android.location.Location

/**
 * A fix of the device's location service, with the address the geocoder found for it (if any);
 * or, with [errorCode] not 0, why there is no fix.
 */
class DeviceLocation private constructor(
    override val errorCode: Int,
    override val errorInfo: String?,
    override val latitude: Double,
    override val longitude: Double,
    private val place: Address?
) : ILocation<Location> {

    /**
     * Only the first address line is used; any further lines are dropped.
     */
    override val address: String? get() = place?.getAddressLine(0)
    override val country: String? get() = place?.countryName
    override val province: String? get() = place?.adminArea
    override val city: String? get() = place?.locality
    override val cityCode: String? get() = null
    override val district: String? get() = place?.subLocality
    override val street: String? get() = place?.thoroughfare

    companion object {
        const val ERROR_NO_PERMISSION = 12
        const val ERROR_NO_PROVIDER = 13

        @JvmStatic
        fun of(fix: Location, place: Address?): DeviceLocation = DeviceLocation(0, null, fix.latitude, fix.longitude, place)

        @JvmStatic
        fun of(latitude: Double, longitude: Double, place: Address?): DeviceLocation = DeviceLocation(0, null, latitude, longitude, place)

        /**
         * The 0.0, 0.0 point here is no real place, so callers must check errorCode before the
         * coordinates, as McMapView's listener does.
         */
        @JvmStatic
        fun error(code: Int, info: String): DeviceLocation = DeviceLocation(code, info, 0.0, 0.0, null)
    }
}
