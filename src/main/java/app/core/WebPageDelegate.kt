/*
 * Lets an object run a web page inside a host BaseActivity. It receives the activity's lifecycle
 * calls and forwards window, title and menu requests back to that activity. Subclasses supply page
 * loading, view creation and every lifecycle step. The forwarding helpers can be overridden.
 */
package app.core

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.drarezo.base.BaseActivity

/**
 * The host is mutable, so every forwarding method acts on whichever activity is set when it is
 * called.
 */
abstract class WebPageDelegate(var activity :BaseActivity<*>) {

    companion object {
        /**
         * Keys shared by callers and subclasses for passing a URL, a page name, options and a JSON
         * payload.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_PAGE_NAME = "pageName"
        const val EXTRA_OPTIONS = "extras"
        const val EXTRA_JSON = "json"
    }


    /**
     * Searches the host activity's whole window, not just the view returned by onCreateView. T is
     * inferred at the call site.
     */
    fun <T : View> findViewById(@IdRes id: Int): T? {
        return activity.findViewById(id)
    }

    abstract fun loadUrl(url: String)
    abstract fun onCreate(state: Bundle?)
    open fun hasWindowFeature(featureId: Int): Boolean {
        return activity.delegate.hasWindowFeature(featureId)
    }
    open fun invalidateOptionsMenu() {
        activity.invalidateOptionsMenu()
    }
    /**
     * An activity accepts window features only before its content is set, so a subclass must call
     * this before that point.
     */
    open fun requestWindowFeature(featureId: Int): Boolean {
        return activity.requestWindowFeature(featureId)
    }

    open fun setTitle(title: CharSequence?) {
        activity.setTitle(title)
    }
    /**
     * This is not open, so every delegate reports having no action bar.
     */
    fun hasActionbar(): Boolean {
        return false
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?


    abstract fun onStart()
    abstract fun onStop()
    abstract fun onResume()
    abstract fun onDestroy()
    abstract fun onPause()
    abstract fun onPostCreate(savedInstanceState: Bundle?)
    /**
     * This is the only lifecycle hook with a default, empty body, so subclasses need not handle
     * activity results.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    abstract fun onConfigurationChanged(newConfig: Configuration?)
}
