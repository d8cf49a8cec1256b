/*
 * Hosts a module page in a CordovaFragment, inside a frame that this delegate gives its host
 * activity. On first creation, onPostCreate builds the address from the intent's url and adds each
 * key of the JSON options as a query parameter. After recreation, onCreate finds the existing
 * fragment, so no second copy is added. Later loadUrl calls reuse the fragment once its view
 * exists and replace it otherwise.
 */
package com.drarezo.weex

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.core.WebPageDelegate
import com.branoro.connect.R
import com.drarezo.base.BaseActivity
import com.drarezo.web.CordovaFragment

/**
 * The page delegate of a module page shown in another screen (ModuleProxyActivity): the page of
 * the intent's url (WebPageDelegate.EXTRA_URL), with the module's extras (EXTRA_OPTIONS, a JSON
 * object) as its query, in a CordovaFragment of the host.
 */
class WeexDelegate private constructor(activity: BaseActivity<*>) : WebPageDelegate(activity) {
    companion object {
        @JvmStatic
        fun create(activity: BaseActivity<*>): WebPageDelegate {
            return WeexDelegate(activity)
        }
    }

    /**
     * The page fragment in the container: found again in onCreate after recreation, or null until
     * the first load.
     */
    private var fragment: CordovaFragment? = null

    override fun loadUrl(url: String) {
        val current = fragment
        // A fragment whose view exists loads the new address in place. Without a view, whether not
        // yet created or already gone, a new fragment replaces it.
        if (current?.view != null) {
            current.url = current.fillInUrl(url)
            current.loadUrl()
        } else {
            fragment = CordovaFragment.create(activity.intent.getStringExtra(EXTRA_PAGE_NAME), url, null, null, false, false, null)
            // commit runs later, so the new fragment has no view until the transaction executes,
            // and a further loadUrl before then takes this branch again.
            activity.supportFragmentManager.beginTransaction().replace(R.id.web_fragment_container, fragment!!).commit()
        }
    }

    override fun onCreate(state: Bundle?) {
        // After recreation the fragment manager has already restored the fragment, so finding it
        // here stops onPostCreate from loading another one.
        fragment = activity.supportFragmentManager.findFragmentById(R.id.web_fragment_container) as? CordovaFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment transactions and the lookup in onCreate both target this container's id.
        return FrameLayout(activity).apply { id = R.id.web_fragment_container }
    }

    /** The page is loaded once the host shows the container. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        if (fragment == null) {
            // Without a url in the intent, nothing is loaded.
            val url = activity.intent.getStringExtra(EXTRA_URL) ?: return
            loadUrl(withOptions(url, activity.intent.getStringExtra(EXTRA_OPTIONS)))
        }
    }

    private fun withOptions(url: String, options: String?): String {
        if (options.isNullOrEmpty()) {
            return url
        }
        val builder = android.net.Uri.parse(url).buildUpon()
        // Each top-level key becomes one query parameter with its value as a string, appended
        // after any the url already has: "page?a=1" with options {"b":2} gives "page?a=1&b=2".
        // Invalid JSON makes JSONObject throw a JSONException.
        val json = org.json.JSONObject(options)
        json.keys().forEach { builder.appendQueryParameter(it, json.optString(it)) }
        return builder.toString()
    }

    /**
     * These host lifecycle calls do nothing here; the fragment follows the activity's lifecycle
     * through the fragment manager.
     */
    override fun onStart() {}
    override fun onStop() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}
    override fun onConfigurationChanged(newConfig: Configuration?) {}
}
