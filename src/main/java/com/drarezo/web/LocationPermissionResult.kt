/*
 * Passes the permission result to the WebView callback and asks it to retain the decision for the
 * origin.
 */
package com.drarezo.web

import io.reactivex.functions.Consumer

class LocationPermissionResult(private val request: LocationPermissionRequest) : Consumer<Any> {
    override fun accept(value: Any) {
        onResult(value as Boolean?)
    }

    fun onResult(granted: Boolean?) {
        request.callback.invoke(request.origin, granted!!, true)
    }
}
