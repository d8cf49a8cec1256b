package app.core.map

/**
 * Hears the result of a POI search: the points found (maybe none) and the service's result code.
 */
interface PoiSearchListener {
    fun onPoiSearched(poiItemList: MutableList<out PoiItemInfo>, errorCode: Int)
}
