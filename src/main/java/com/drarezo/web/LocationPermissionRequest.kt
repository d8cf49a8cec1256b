/*
 * Requests coarse and fine location through RxPermissions on the fragment's activity. The single
 * combined result goes to LocationPermissionResult, which answers the geolocation callback.
 */
package com.drarezo.web

import android.Manifest
import android.webkit.GeolocationPermissions

import com.tbruyelle.rxpermissions2.RxPermissions

//申请定位权限
class LocationPermissionRequest(private val chromeClient: CordovaChromeClient, val callback: GeolocationPermissions.Callback, val origin: String?) : Runnable {
    override fun run() {
        RxPermissions(chromeClient.fragment.requireActivity())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(LocationPermissionResult(this))

    }
}
