/*
 * Read-only view of an AMap PoiItem as the app's map-neutral PoiItemInfo. Every property reads
 * through to the wrapped item on each access, so values always match the SDK object.
 */
package com.drarezo.session.model

import com.amap.api.services.core.PoiItem
import app.core.map.PoiItemInfo

/**
 * The wrapped SDK item stays publicly reachable and is shared, not copied.
 */
class LocationAMapPoiItem(val poiItem: PoiItem) : PoiItemInfo {
    override val adCode: String?
        get() = poiItem.adCode


    override val adName: String?
        get() = poiItem.adName

    override val businessArea: String?
        get() = poiItem.businessArea

    override val cityCode: String?
        get() = poiItem.cityCode

    override val cityName: String?
        get() = poiItem.cityName

    override val direction: String?
        get() = poiItem.direction

    override val distance: Int
        get() = poiItem.distance

    override val email: String?
        get() = poiItem.email

    /**
     * Built fresh on each read as [latitude, longitude], latitude first, while MapPoiItem declares
     * and parcels longitude first.
     */
    override val latLonPoint: DoubleArray
        get() {
            val latLonPoint = DoubleArray(2)
            latLonPoint[0] = poiItem.latLonPoint.latitude
            latLonPoint[1] = poiItem.latLonPoint.longitude
            return latLonPoint
        }

    override val poiId: String?
        get() = poiItem.poiId

    override val postcode: String?
        get() = poiItem.postcode

    override val provinceCode: String?
        get() = poiItem.provinceCode

    override val provinceName: String?
        get() = poiItem.provinceName

    override val snippet: String?
        get() = poiItem.snippet

    override val tel: String?
        get() = poiItem.tel

    override val title: String?
        get() = poiItem.title

    override val typeCode: String?
        get() = poiItem.typeCode

    override val typeDes: String?
        get() = poiItem.typeDes
}
