/*
 * The view keeps a centre point and turns degrees into pixels at a fixed scale, with one factor
 * for both axes, so drawing and reading back a tap use the same linear mapping. Fixes arrive
 * through myLocation and marker addresses through showMarker's lookup, both on the main thread,
 * and each ends in invalidate. The host must call onCreate, onSaveInstanceState and bindLifecycle
 * itself.
 */
package com.drarezo.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.core.location.LocationChangeListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The map of the location screens, drawn without map tiles: a grid around the centre point, the
 * user's position (a blue dot) and one marker with its title (a red pin). A tap puts a point on
 * the map's click listener. While its lifecycle is resumed the view asks for the device's
 * position, which becomes [lastKnownLocation].
 */
class McMapView(context: Context, attrs: AttributeSet?) : View(context, attrs), LifecycleObserver {

    /** The user's last position, once known. */
    var lastKnownLocation: ILocation<*>? = null
        private set

    /** The shown marker's point, with the address found for it. */
    var showInWindowMarkerLocation: ILocation<*>? = null
        private set

    /**
     * The point drawn at the view's middle. It stays 0,0 until a saved state, the extras or the
     * first fix sets it.
     */
    private var centerLat = 0.0
    private var centerLng = 0.0
    private var markerTitle: String? = null
    private var onLocationChange: (() -> Unit)? = null
    private var onMapClick: ((Double, Double) -> Unit)? = null

    private val gridPaint = Paint().apply { color = Color.rgb(0xDD, 0xDD, 0xDD); strokeWidth = 1f }
    private val userPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1E, 0x88, 0xE5) }
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE5, 0x39, 0x35) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x33, 0x33, 0x33); textSize = 14 * resources.displayMetrics.scaledDensity }

    private val myLocation = object : LocationChangeListener {
        override fun onLocationChanged(location: ILocation<*>) {
            if (location.errorCode == 0) {
                // The map centres on the user only for the first fix, and only when no marker is
                // shown, so later fixes do not move the centre.
                val first = lastKnownLocation == null
                lastKnownLocation = location
                if (first && showInWindowMarkerLocation == null) {
                    changeLatLng(location.latitude, location.longitude)
                }
                invalidate()
                onLocationChange?.invoke()
            }
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector see the rest of the gesture and report a
        // single tap.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onMapClick?.invoke(latAt(e.y), lngAt(e.x))
            return true
        }
    })

    init {
        setBackgroundColor(Color.rgb(0xF4, 0xF1, 0xEA))
    }

    /** Restores the saved centre and marker, else shows the point of the extras "lat"/"lng". */
    fun onCreate(extras: Bundle?, savedInstanceState: Bundle?) {
        // Saved state wins over the extras, so a recreated screen keeps its saved centre and
        // marker instead of the extras' point.
        val state = savedInstanceState?.getBundle(STATE_KEY)
        if (state != null) {
            centerLat = state.getDouble("centerLat")
            centerLng = state.getDouble("centerLng")
            // markerLat is written only when a marker was shown, so its presence tells whether to
            // restore one.
            if (state.containsKey("markerLat")) {
                showMarker(state.getString("markerTitle"), state.getDouble("markerLat"), state.getDouble("markerLng"))
            }
        } else if (extras != null && extras.containsKey("lat") && extras.containsKey("lng")) {
            val lat = extras.getDouble("lat")
            val lng = extras.getDouble("lng")
            changeLatLng(lat, lng)
            showMarker(null, lat, lng)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        val state = Bundle()
        state.putDouble("centerLat", centerLat)
        state.putDouble("centerLng", centerLng)
        showInWindowMarkerLocation?.let {
            state.putString("markerTitle", markerTitle)
            state.putDouble("markerLat", it.latitude)
            state.putDouble("markerLng", it.longitude)
        }
        outState.putBundle(STATE_KEY, state)
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Each resume asks for one fix. Because the same listener is passed each time,
        // LocationManager replaces an earlier pending request instead of adding another.
        LocationManager.getInstance().requestLocationUpdates(LocationRequest.Options.Builder().setContinuous(false).build(), myLocation)
    }

    fun setOnLocationChangeListener(listener: () -> Unit) {
        onLocationChange = listener
    }

    fun setOnMapClickListener(listener: (Double, Double) -> Unit) {
        onMapClick = listener
    }

    /** Moves the map's centre to the point. */
    fun changeLatLng(latitude: Double, longitude: Double) {
        centerLat = latitude
        centerLng = longitude
        invalidate()
    }

    /** Puts the marker (the only one) on the point; its address is looked up in the background. */
    fun showMarker(title: String?, latitude: Double, longitude: Double) {
        markerTitle = title
        // The marker shows at once without an address; the lookup below fills the address in.
        showInWindowMarkerLocation = DeviceLocation.of(latitude, longitude, null)
        invalidate()
        Observable.fromCallable { DeviceLocation.of(latitude, longitude, LocationManager.addressOf(context, latitude, longitude)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ located ->
                val shown = showInWindowMarkerLocation
                // The answer is kept only if the marker is still on that exact point; a later
                // showMarker call makes this result stale, and it is dropped. Lookup errors are
                // ignored, and the marker stays without an address.
                if (shown != null && shown.latitude == latitude && shown.longitude == longitude) {
                    showInWindowMarkerLocation = located
                }
            }, { })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = 48 * resources.displayMetrics.density
        // Starting at the middle modulo the step puts a grid line through the centre. For example,
        // width 1080 px with step 144 px (density 3) starts at 540 % 144 = 108, then 252, 396 and
        // 540.
        var x = (width / 2f) % step
        while (x < width) {
            canvas.drawLine(x, 0f, x, height.toFloat(), gridPaint)
            x += step
        }
        var y = (height / 2f) % step
        while (y < height) {
            canvas.drawLine(0f, y, width.toFloat(), y, gridPaint)
            y += step
        }
        val dot = 6 * resources.displayMetrics.density
        lastKnownLocation?.let { canvas.drawCircle(xOf(it.longitude), yOf(it.latitude), dot, userPaint) }
        showInWindowMarkerLocation?.let {
            val mx = xOf(it.longitude)
            val my = yOf(it.latitude)
            // The pin head sits one dot radius above the point, with a stem down to it, so the
            // stem's tip marks the exact spot.
            canvas.drawCircle(mx, my - dot, dot, markerPaint)
            canvas.drawLine(mx, my - dot, mx, my, markerPaint)
            markerTitle?.let { title -> canvas.drawText(title, mx + dot * 1.5f, my - dot, textPaint) }
        }
    }

    /**
     * 2 metres per dp divided by the density gives metres per pixel, then dividing by 111320 gives
     * degrees per pixel. At density 3 that is 2 / 3 / 111320, about 6.0e-6 degrees per pixel.
     */
    private fun degreesPerPixel(): Double = METRES_PER_DP / resources.displayMetrics.density / METRES_PER_DEGREE

    private fun xOf(longitude: Double): Float = (width / 2.0 + (longitude - centerLng) / degreesPerPixel()).toFloat()

    /**
     * Screen y grows downward while latitude grows northward, hence the minus; latAt inverts it
     * the same way.
     */
    private fun yOf(latitude: Double): Float = (height / 2.0 - (latitude - centerLat) / degreesPerPixel()).toFloat()

    private fun lngAt(x: Float): Double = centerLng + (x - width / 2.0) * degreesPerPixel()

    private fun latAt(y: Float): Double = centerLat - (y - height / 2.0) * degreesPerPixel()

    companion object {
        private const val STATE_KEY = "mc_map_view"

        /** The drawn scale: metres per density-independent pixel. */
        private const val METRES_PER_DP = 2.0
        // Metres in one degree, applied alike to latitude and longitude offsets.
        private const val METRES_PER_DEGREE = 111_320.0
    }
}
