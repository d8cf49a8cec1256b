package app.core.location

/** The map package's POI search listener, as the location screens name it. */
typealias PoiSearchListener = app.core.map.PoiSearchListener

/** The map package's POI, as the location screens name it. */
typealias PoiItem = app.core.map.PoiItemInfo
