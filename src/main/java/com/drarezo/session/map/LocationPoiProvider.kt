/*
 * Contract for map POI search back ends that a lifecycle can observe. Callers issue keyword or
 * nearby searches and receive results through the PoiSearchListener they pass.
 */
package com.drarezo.session.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.core.map.PoiSearchListener
import app.map.poi.PoiProviderHelper

interface LocationPoiProvider : LifecycleObserver {

    /**
     * Default teardown delegates to PoiProviderHelper; an implementation that overrides it, like
     * the AMap provider, replaces this call. Runs when the observed lifecycle is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        PoiProviderHelper.onDestroy(this)
    }

    /**
     * 关键字搜索
     */
    fun poiSearchKeyword(
            keyword: String?,
            type: String?,
            pageSize: Int,
            pageNum: Int,
            city: String?,
            poiSearchListener: PoiSearchListener
    )

    /**
     * Same paging and filters as the keyword search, limited to radias around lat/log.
     */
    fun poiSearchNear(
            keyword: String?,
            type: String?,
            pageSize: Int,
            pageNum: Int,
            lat: Double,
            log: Double,
            city: String?,
            radias: Int,
            poiSearchListener: PoiSearchListener
    )

}
