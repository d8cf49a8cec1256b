/*
 * Chrome client for the Cordova WebView that passes browser-level callbacks back to the owning
 * CordovaFragment. Geolocation prompts are answered on the activity's UI thread through
 * LocationPermissionRequest. Full-screen view changes and page titles go to the fragment's
 * cordovaListener, but titles are held back while the fragment is in net-disk preview mode.
 */
package com.drarezo.web

import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.drarezo.log.MLog

import org.apache.cordova.engine.SystemWebChromeClient
import org.apache.cordova.engine.SystemWebViewEngine

class CordovaChromeClient(val fragment: CordovaFragment, engine: SystemWebViewEngine?) : SystemWebChromeClient(engine) {
    override fun getVideoLoadingProgressView(): View? {
        MLog.i("MideaCordovaActivity", "WebView getVideoLoadingProgressView")
        return super.getVideoLoadingProgressView()
    }

    /**
     * If the fragment has no activity, the callback is never invoked and the page's location
     * request gets no answer.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        val activity = fragment.activity
        activity?.runOnUiThread(LocationPermissionRequest(this, callback, origin))
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        fragment.cordovaListener?.onCustomViewChanged()
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        fragment.cordovaListener?.onCustomViewChanged()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        MLog.d("newProgress： $newProgress")

    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)

        if (!fragment.isPreviewNetDiskUrl()) {
            fragment.cordovaListener?.onReceivedTitle(title)
        }
    }
}
