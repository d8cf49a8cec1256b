/*
 * Adapts AMap's POI search to the app's LocationPoiProvider interface. Each search builds a
 * PoiSearch query from keyword, type, city and paging, and can limit it to a circle around a
 * coordinate. It then runs the query asynchronously with this object as the callback. Results
 * arrive in onPoiSearched or onPoiItemSearched. They are wrapped as LocationAMapPoiItem and
 * passed, with the result code, to the listener saved by the last search.
 */
package com.drarezo.session.map

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.drarezo.session.model.LocationAMapPoiItem
import com.drarezo.util.LocaleHelper
import app.core.map.PoiItemInfo
import app.core.map.PoiSearchListener
import java.util.Locale

class LocationAMapPoiProvider(private val context: Context) : LocationPoiProvider, PoiSearch.OnPoiSearchListener {

    /**
     * Sets the language on the process-wide ServiceSettings singleton each time a provider is
     * built. Only Simplified Chinese maps to "zh-CN"; every other locale, Traditional Chinese
     * included, gets "en".
     */
    init {
        val apiLanguage = if (LocaleHelper.getLocale(context) == Locale.SIMPLIFIED_CHINESE) "zh-CN" else "en"
        ServiceSettings.getInstance().language = apiLanguage
    }

    /**
     * Holds only the latest caller's listener. A search started before an earlier one returns
     * replaces it, so both results reach the newer listener. After onDestroy, results are dropped.
     */
    private var mPoiSearchListener: PoiSearchListener? = null

    override fun onDestroy() {
        mPoiSearchListener = null
    }

    override fun poiSearchKeyword(keyword: String?, type: String?, pageSize: Int, pageNum: Int, city: String?, poiSearchListener: PoiSearchListener) {
        mPoiSearchListener = poiSearchListener
        val apiLanguage = ServiceSettings.getInstance().language
        val query = PoiSearch.Query(keyword, type, city)
        query.pageSize = pageSize
        query.pageNum = pageNum
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun poiSearchNear(keyword: String?, type: String?, pageSize: Int, pageNum: Int, lat: Double, lon: Double, city: String?, radius: Int, poiSearchListener: PoiSearchListener) {
        mPoiSearchListener = poiSearchListener
        val apiLanguage = ServiceSettings.getInstance().language
        val query = PoiSearch.Query(keyword, type, city)
        query.pageSize = pageSize
        query.pageNum = pageNum
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(this)
        // Limits the search to a circle of the given radius around (lat, lon); the keyword search
        // sets no bound.
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat, lon), radius)
        poiSearch.searchPOIAsyn()
    }

    /**
     * Wraps at most one item; a null item still reaches the listener as an empty list with code i.
     */
    override fun onPoiItemSearched(poiItem: PoiItem?, i: Int) {
        val poiItemInfoList: MutableList<PoiItemInfo> = ArrayList()
        if (poiItem != null) {
            poiItemInfoList.add(LocationAMapPoiItem(poiItem))
        }
        if (mPoiSearchListener != null) {
            mPoiSearchListener!!.onPoiSearched(poiItemInfoList, i)
        }
    }

    /**
     * A null result yields an empty list, which is still delivered, so the listener always hears
     * back while it is set.
     */
    override fun onPoiSearched(poiResult: PoiResult?, i: Int) {
        val poiItemInfoList: MutableList<PoiItemInfo> = ArrayList()
        if (poiResult != null) {
            for (poiItem in poiResult.pois) {
                poiItemInfoList.add(LocationAMapPoiItem(poiItem))
            }
        }
        if (mPoiSearchListener != null) {
            mPoiSearchListener!!.onPoiSearched(poiItemInfoList, i)
        }
    }
}
