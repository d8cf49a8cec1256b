/*
 * Shows a map screen in one of two modes, chosen by the EXTRA_ACTION extra: picking a place to
 * send back to the caller, or handing a given point to another app for navigation. In location
 * mode, continuous fixes from HonsenLocationListener move the map and rebuild nearPoiList through
 * refreshNearList. Text typed into searchPosition runs searchKeyword, which fills searchPoiList.
 * The keyboard state and the search text decide which of the two lists reloadAdapter puts into the
 * adapter. choosePoi is set by list taps, map taps and reloadAdapter, and clickDelivery returns it
 * as the activity result; in navigate mode the menu passes the launch coordinates to
 * clickNavigator.
 */
package com.drarezo.session.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarezo.location.ILocation
import com.drarezo.location.LocationManager
import com.drarezo.location.LocationRequest
import com.drarezo.log.MLog
import com.drarezo.session.adapter.MapPoiAdapter
import com.drarezo.session.map.LocationAMapPoiProvider
import com.drarezo.session.model.MapPoiItem
import com.drarezo.util.AppUtils
import com.drarezo.util.GPSUtils
import com.drarezo.widget.McEmptyLayout
import com.drarezo.widget.kpswitch.util.KeyboardUtil
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.utils.ChinaMapShift

import com.jakewharton.rxbinding2.widget.RxTextView
import app.core.location.PoiItem
import app.core.location.LocationChangeListener
import app.core.location.PoiSearchListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.p_session_activity_map.*

import org.json.JSONException
import org.json.JSONObject

class MapActivity : McBaseActivity() {
    companion object {
        const val EXTRA_ACTION = "action"
        const val ACTION_LOCATION = 1
        const val ACTION_NAVIGATE = 2

        const val DEFAULT_PAGE_SIZE = 30

        /** The request code of location(): its result (RESULT_OK) holds latitude, longitude and address. */
        const val REQUEST_LOCATION = 0x4d41
        /**
         * Kept in the companion object, so it outlives one activity instance. The last non-empty
         * city code from a fix is reused by later fixes that lack one and by every keyword search.
         */
        private var currentCityCode = ""

        @JvmStatic
        fun location(context: Context) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_ACTION, ACTION_LOCATION)

            // An Activity gets the picked place back in onActivityResult (REQUEST_LOCATION); any
            // other context needs FLAG_ACTIVITY_NEW_TASK and gets no result.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_LOCATION)
                return
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun navigate(context: Context, lat: Double, lng: Double) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_ACTION, ACTION_NAVIGATE)
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Updated by the KeyboardUtil listener. Together with the search text, it decides whether the
     * list shows search results or nearby places.
     */
    private var isKeyboardShowing: Boolean = false

    //附近列表
    private val nearPoiList: ArrayList<MapPoiItem> = ArrayList()
    /**
     * Kept apart from nearPoiList, so clearing the search can bring back the nearby places without
     * a new query.
     */
    private val searchPoiList: ArrayList<MapPoiItem> = ArrayList()
    /**
     * Assigned in onCreate only when the action is ACTION_LOCATION; reloadAdapter reads it, and
     * does nothing without it.
     */
    private lateinit var poiListAdapter: MapPoiAdapter
    /**
     * The place clickDelivery returns. Null means clickDelivery falls back to the map's marker
     * location or its last known location.
     */
    private var choosePoi: MapPoiItem? = null
    /** Set once the user taps a place or the map; reloadAdapter then keeps choosePoi. */
    private var isPoiPicked: Boolean = false
    /** Asks for continuous fixes in location mode, until the screen is destroyed. */
    private val locationListener = HonsenLocationListener()


    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.p_session_activity_map)

        // map comes from the layout, so this must follow setContentView. The saved state passed
        // here is the one written in onSaveInstanceState.
        map.onCreate(intent.extras, savedInstanceState)
        map.bindLifecycle(lifecycle)

        // Rebuilds the menu on every location change, so onCreateOptionsMenu can show the delivery
        // item once map.lastKnownLocation is set.
        map.setOnLocationChangeListener { invalidateOptionsMenu() }
        map.setOnMapClickListener { latitude, longitude ->
            choosePoi = null
            isPoiPicked = true
            map.showMarker(getString(R.string.mc_title_location_now), latitude, longitude)
        }

        // A missing extra counts as location mode.
        if (intent.getIntExtra(EXTRA_ACTION, ACTION_LOCATION) == ACTION_LOCATION) {
            layPoiList.visibility = View.VISIBLE
            poiListAdapter = MapPoiAdapter(this, nearPoiList, object : MapPoiAdapter.PoiClickListener {
                override fun onPoiClick(poi: MapPoiItem) {
                    choosePoi = poi
                    isPoiPicked = true
                    map.changeLatLng(poi.latitude, poi.longitude)
                    map.showMarker(poi.title, poi.latitude, poi.longitude)
                }

            })
            listMapPoint.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            listMapPoint.adapter = poiListAdapter
            //bind Control Target
            McEmptyLayout.bindTarget(listMapPoint).bindAdapter(poiListAdapter).padding(0,
                    resources.getDimensionPixelSize(com.branoro.wrap.R.dimen.mc_px_5),
                    0,
                    0)
                    .requestShowTargetView()
        }

        // When GPS is off, this call only shows the settings dialog and requests no location
        // updates.
        if (!GPSUtils.isGpsAvailable(this)) {
            val system = AppUtils.getAppName(context)
            AlertDialog.Builder(this@MapActivity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(getString(R.string.p_session_gps_unavailable, system))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.go_setting) { _, _ ->
                        val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(locationIntent)
                    }.show()
        } else {
            if (intent.getIntExtra(EXTRA_ACTION, ACTION_LOCATION) == ACTION_LOCATION) {
                // With continuous updates, every new fix runs refreshNearList again and rebuilds
                // the nearby list.
                LocationManager.getInstance().requestLocationUpdates(LocationRequest.Options.Builder()
                        .setContinuous(true).build(), locationListener)
            }
        }

        initSearchView()
    }


    private fun initSearchView() {
        searchPosition.setInputEnable(true)
        // Values reach the subscriber only after a 500 ms debounce, so fast typing runs one
        // search, for the last text only. bindToLifecycle ends the subscription with the activity,
        // and the results are handled on the main thread.
        RxTextView.textChanges(searchPosition.editText)
                .skipInitialValue()
                .debounce(500L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { key ->
                    if (!TextUtils.isEmpty(key)) {
                        searchKeyword(key.toString())
                    } else {
                        // Emptying the box drops old results. If the keyboard is up, the list
                        // shows empty; otherwise the nearby list comes back.
                        searchPoiList.clear()
                        if (isKeyboardShowing) {
                            reloadAdapter(searchPoiList)
                        } else {
                            reloadAdapter(nearPoiList)
                        }
                    }
                }

        // Example: the keyboard hides with the box empty, so the nearby list shows. The keyboard
        // opens with the box empty, so searchPoiList is cleared and shown empty. The keyboard
        // hides with "cafe" typed, so the last results for "cafe" stay on screen.
        KeyboardUtil.attach(this, KeyboardUtil.OnKeyboardShowingListener { isShowing ->
            isKeyboardShowing = isShowing
            if (!isShowing && TextUtils.isEmpty(searchPosition.editText.text.toString())) {
                reloadAdapter(nearPoiList)
                return@OnKeyboardShowingListener
            }
            if (TextUtils.isEmpty(searchPosition.editText.text.toString())) {
                searchPoiList.clear()
            }
            reloadAdapter(searchPoiList)
        })
    }

    inner class HonsenLocationListener : LocationChangeListener {
        @Throws(JSONException::class)
        private fun locationToJson(location: ILocation<*>): JSONObject {
            val result = JSONObject()
            result.put("code", location.errorCode)
            if (location.errorCode == 0) {
                result.put("code", location.errorCode)
                result.put("longitude", location.longitude)
                result.put("latitude", location.latitude)
                result.put("address", location.address)
                result.put("country", location.country)
                result.put("province", location.province)
                result.put("city", location.city)
                result.put("citycode", location.cityCode)
                result.put("district", location.district)
                result.put("street", location.street)
            } else {
                result.put("msg", location.errorInfo)
            }
            return result
        }

        @SuppressLint("MissingPermission")
        override fun onLocationChanged(location: ILocation<*>) {
            try {
                // A JSONException from the conversion is only logged. In that case the map is not
                // moved and no retry is scheduled.
                val json = this.locationToJson(location)
                MLog.d("onLocationChanged:$json")
                // locationToJson always writes "code", so the default 0 only applies if that
                // changes.
                if (json.optInt("code", 0) == 0) {
                    map.changeLatLng(json.optDouble("latitude"), json.optDouble("longitude"))

                    refreshNearList(json)
                } else {
                    // Location failed: request updates again after a short delay
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .delay(1000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                            .subscribe { LocationManager.getInstance().requestLocationUpdates(LocationRequest.Options.Builder().setContinuous(true).build(), this) }
                }
            } catch (e: JSONException) {
                MLog.e(e)
            }
        }

    }


    /**
     * Example: a fix at 30.5, 114.3 first yields one item titled with the fix address, at distance
     * 0. That item is shown at once if the keyboard is hidden and the box is empty. The
     * near-search results are appended after it when the callback arrives.
     */
    private fun refreshNearList(json: JSONObject) {
        val lat = json.optDouble("latitude")
        val longitude = json.optDouble("longitude")
        var cityCode = json.optString("citycode")


        val poiProvider = LocationAMapPoiProvider(context)
        lifecycle.addObserver(poiProvider)
        // Example: a first fix with city code "X" stores it. A later fix with an empty city code
        // then searches with "X".
        if (!TextUtils.isEmpty(cityCode)) {
            currentCityCode = cityCode
        } else {
            cityCode = currentCityCode
        }
        // Holds the same values as the filter in searchKeyword.
        val types = "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000" +
                "|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000|210000" +
                "|220000|970000|990000"
        // Cleared on every fix, so entries don't pile up across fixes, and the current address is
        // always the first entry.
        nearPoiList.clear()
        val nowAddress = MapPoiItem()
        nowAddress.latitude = lat
        nowAddress.longitude = longitude
        nowAddress.title = json.optString("address")
        nowAddress.snippet = getString(R.string.p_session_location_current_poi)
        nowAddress.distance = 0
        nearPoiList.add(nowAddress)
        // Shown before the search replies, so the current address appears without waiting.
        if (!isKeyboardShowing && TextUtils.isEmpty(searchPosition.editText.text.toString())) reloadAdapter(nearPoiList)
        poiProvider.poiSearchNear("",
                types,
                DEFAULT_PAGE_SIZE,
                1,
                lat,
                longitude,
                cityCode,
                500,
                object : PoiSearchListener {
                    override fun onPoiSearched(poiItemList: MutableList<out PoiItem>, errorCode: Int) {
                        lifecycle.removeObserver(poiProvider)
                        if (nearPoiList.firstOrNull() !== nowAddress) return
                        MLog.d("errorCode=$errorCode poiItemList:${poiItemList.size}")
                        if(!poiItemList.isNullOrEmpty()) {
                            for (tip in poiItemList) {
                                val item = MapPoiItem()
                                // latLonPoint index 0 is read as latitude and index 1 as
                                // longitude. searchKeyword uses the same order.
                                item.latitude = tip.latLonPoint[0]
                                item.longitude = tip.latLonPoint[1]
                                item.snippet = tip.snippet ?: ""
                                item.title = tip.title ?: ""
                                item.distance = tip.distance
                                nearPoiList.add(item)
                            }
                        }
                        // If the user started typing meanwhile, the results are kept but not
                        // shown. The keyboard listener shows them once the box is empty and the
                        // keyboard hides.
                        if (!isKeyboardShowing && TextUtils.isEmpty(searchPosition.editText.text.toString())) {
                            reloadAdapter(nearPoiList)
                        }
                    }
                })

    }

    /**
     * Selecting the first entry makes the top item the default answer for clickDelivery; in the
     * nearby list that is the current address. An empty list, or a place the user picked, leaves
     * choosePoi as it was.
     */
    private fun reloadAdapter(list: ArrayList<MapPoiItem>) {
        if (!::poiListAdapter.isInitialized) return
        poiListAdapter.setData(list)
        if (list.size > 0 && !isPoiPicked) {
            choosePoi = list[0]
        }
    }

    private fun searchKeyword(keyword: String) {
        // Uses the city code from the last fix that carried one.
        val cityCode = currentCityCode
        val types = "010000|020000|030000|040000|050000|060000|070000|080000|090000" +
                "|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000" +
                "|200000|210000|220000|970000|990000"
        val poiProvider = LocationAMapPoiProvider(context)
        poiProvider.poiSearchKeyword(keyword, types, DEFAULT_PAGE_SIZE, 1, cityCode, object : PoiSearchListener {
            override fun onPoiSearched(poiItemList: MutableList<out PoiItem>, errorCode: Int) {
                MLog.d("errorCode=$errorCode poiItemList:${poiItemList.size}")
                // Cleared only inside the callback, so the previous results stay until a reply
                // arrives.
                searchPoiList.clear()
                if(!poiItemList.isNullOrEmpty()) {
                    for (tip in poiItemList) {
                        val item = MapPoiItem()
                        item.latitude = tip.latLonPoint[0]
                        item.longitude = tip.latLonPoint[1]
                        item.snippet = tip.snippet ?: ""
                        item.title = tip.title ?: ""
                        item.distance = tip.distance
                        searchPoiList.add(item)
                    }
                }
                // Shows the results only while the user is still typing; otherwise they wait in
                // searchPoiList.
                if (isKeyboardShowing && !TextUtils.isEmpty(searchPosition.editText.text.toString())) {
                    reloadAdapter(searchPoiList)
                }
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        if (intent.getIntExtra(EXTRA_ACTION, ACTION_LOCATION) == ACTION_LOCATION) {
            menuInflater.inflate(R.menu.delivery, menu)
        } else {
            menuInflater.inflate(R.menu.navigation, menu)
        }

        // findItem returns null when the inflated menu has no item with this id, so the visibility
        // change is guarded.
        val deliveryMenu = menu.findItem(R.id.action_delivery)
        if (deliveryMenu != null) {
            // Hidden until the map has a known location, because clickDelivery may need it as a
            // fallback.
            deliveryMenu.isVisible = map.lastKnownLocation != null
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_delivery) {
            KeyboardUtil.hideKeyboard(searchPosition)
            clickDelivery()
            return true
        }
        if (item.itemId == R.id.action_navigation) {
            clickNavigator()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun clickDelivery() {
        // Fallback order: choosePoi, then map.showInWindowMarkerLocation, then
        // map.lastKnownLocation. If all three are null, RESULT_OK is still returned, with an
        // intent that carries no coordinates.
        val intent = Intent()
        if (choosePoi != null) {
            intent.putExtra("latitude", choosePoi!!.latitude)
            intent.putExtra("longitude", choosePoi!!.longitude)
            intent.putExtra("address", choosePoi!!.title)
        } else {
            var ilocation = map.showInWindowMarkerLocation
            if (ilocation == null) {
                ilocation = map.lastKnownLocation
            }
            if (ilocation != null) {
                intent.putExtra("latitude", ilocation.latitude)
                intent.putExtra("longitude", ilocation.longitude)
                intent.putExtra("address", ilocation.address)
            }
        }

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun clickNavigator() {
        val latitude = intent.getDoubleExtra("lat", Double.NaN)
        val longitude = intent.getDoubleExtra("lng", Double.NaN)
        try {
            // Example: 30.5 and 114.3 give "geo:30.5,114.3". ACTION_VIEW lets any installed app
            // that handles geo URIs open it.
            val uri = Uri.parse("geo:" + latitude + "," + longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            // No map app installed: fall back to the Baidu web map
            val enc = ChinaMapShift.bd_encrypt(ChinaMapShift.Location(latitude, longitude))
            // The coordinates are converted with ChinaMapShift.bd_encrypt first, and this URL
            // lists longitude before latitude.
            val uri = Uri.parse("http://api.map.baidu.com/marker?location=${enc.lng},${enc.lat}&title=position&content=MyPosition&output=html&src=YOUR_APP_SOURCE")
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mapIntent)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with map.onCreate in onCreate, so the map can restore its own state after
        // recreation.
        map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationManager.getInstance().removeLocationUpdates(locationListener)
    }

    override fun getActionBarTitle(): Int {
        // Used as the toolbar title in both modes.
        return R.string.position
    }

}
