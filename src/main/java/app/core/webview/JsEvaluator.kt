package app.core.webview

import android.webkit.ValueCallback
import android.webkit.WebView

/**
 * Runs a script in a web view's page and hands its result to the callback.
 */
object JsEvaluator {
    @JvmStatic
    fun evaluate(webView: WebView, script: String, callback: ValueCallback<String>?) {
        webView.evaluateJavascript(script, callback)
    }
}
