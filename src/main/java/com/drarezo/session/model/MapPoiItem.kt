/*
 * Parcelable POI summary (coordinates, snippet, title, distance) for passing between Android
 * components.
 */
package com.drarezo.session.model

import android.os.Parcel
import android.os.Parcelable

class MapPoiItem() : Parcelable {
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    /**
     * Strings start empty but can come back null after unparcelling, hence the nullable types.
     */
    var snippet: String? = ""
    var title: String? = ""
    var distance: Int = 0

    /**
     * Reads in exactly the order writeToParcel writes: longitude, latitude, snippet, title,
     * distance. Changing one order without the other corrupts every later field.
     */
    constructor(parcel: Parcel) : this() {
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        snippet = parcel.readString()
        title = parcel.readString()
        distance = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(snippet)
        parcel.writeString(title)
        parcel.writeInt(distance)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the Android framework can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<MapPoiItem> {
        override fun createFromParcel(parcel: Parcel): MapPoiItem {
            return MapPoiItem(parcel)
        }

        override fun newArray(size: Int): Array<MapPoiItem?> {
            return arrayOfNulls(size)
        }
    }
}
