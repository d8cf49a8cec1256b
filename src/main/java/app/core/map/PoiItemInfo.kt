package app.core.map

/**
 * A point of interest found by a POI search, whichever map service found it.
 */
interface PoiItemInfo {
    val adCode: String?
    val adName: String?
    val businessArea: String?
    val cityCode: String?
    val cityName: String?
    val direction: String?

    /** Metres from the search's centre (0 for a keyword search). */
    val distance: Int
    val email: String?

    /** [latitude, longitude]. */
    val latLonPoint: DoubleArray
    val poiId: String?
    val postcode: String?
    val provinceCode: String?
    val provinceName: String?
    val snippet: String?
    val tel: String?
    val title: String?
    val typeCode: String?
    val typeDes: String?
}
