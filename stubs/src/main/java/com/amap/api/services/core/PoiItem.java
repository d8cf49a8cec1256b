/*
 * Stand-in for the AMap search SDK (not served): a place found by a POI search, here made from
 * an address of the platform geocoder.
 */
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {
    private final Address address;
    private final LatLonPoint point;
    private final int distance;

    public PoiItem(Address address, int distance) {
        this.address = address;
        this.point = new LatLonPoint(address.getLatitude(), address.getLongitude());
        this.distance = distance;
    }

    public String getAdCode() {
        return address.getPostalCode();
    }

    public String getAdName() {
        return address.getSubAdminArea();
    }

    public String getBusinessArea() {
        return address.getSubLocality();
    }

    /**
     * Always null in this stub, unlike AMap, where the search result gives the place's city code.
     */
    public String getCityCode() {
        return null;
    }

    public String getCityName() {
        return address.getLocality();
    }

    public String getDirection() {
        return null;
    }

    public int getDistance() {
        return distance;
    }

    public String getEmail() {
        return null;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /**
     * An id made from the coordinates, unlike AMap's own POI id, so two places at the same point
     * get the same id.
     */
    public String getPoiId() {
        return address.getLatitude() + "," + address.getLongitude();
    }

    public String getPostcode() {
        return address.getPostalCode();
    }

    public String getProvinceCode() {
        return null;
    }

    public String getProvinceName() {
        return address.getAdminArea();
    }

    /** The place's address line. */
    public String getSnippet() {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public String getTel() {
        return address.getPhone();
    }

    /** The place's name, else its street. */
    public String getTitle() {
        return address.getFeatureName() != null ? address.getFeatureName() : address.getThoroughfare();
    }

    public String getTypeCode() {
        return null;
    }

    public String getTypeDes() {
        return null;
    }
}
