/*
 * Two members the web screen calls on Cordova's views that Cordova 10.1.1 keeps to itself or lacks:
 * the engine a SystemWebView belongs to (its field is private) and handleDestroy2, the web view's
 * destruction as Cordova does it (plugins told, page emptied, engine destroyed).
 */
package com.drarezo.web

import org.apache.cordova.CordovaWebView
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine

/** The engine that initialised this view: the one behind its CordovaWebView. */
val SystemWebView.parentEngine: SystemWebViewEngine?
    get() = cordovaWebView?.engine as? SystemWebViewEngine

fun CordovaWebView.handleDestroy2() {
    handleDestroy()
}
