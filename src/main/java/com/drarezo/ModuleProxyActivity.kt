/*
 * Hosts a page delegate made by WeexDelegate.create inside an activity, so the page lives in this
 * screen. Each lifecycle callback calls super first and then forwards the same event to the
 * delegate. The delegate is created lazily and reused for the activity's whole life.
 */
package com.drarezo

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.drarezo.base.StatusBarUtil
import com.drarezo.weex.WeexDelegate
import com.branoro.ConnectApplication

import app.core.WebPageDelegate

class ModuleProxyActivity : com.drarezo.base.BaseActivity<ConnectApplication>() {
    private var mDelegate: WebPageDelegate? = null


    override fun setStatusBarColor(color: Int) {
        // Uses the swipe-back variant of status bar coloring for this screen.
        StatusBarUtil.setColorForSwipeBack(this, color)
    }

    /**
     * The first access, from hasActionbar or onCreate, creates the delegate, and every later
     * access returns that same instance.
     */
    private val proxyDelegate: WebPageDelegate
        get() {
            if (mDelegate == null) {
                mDelegate = WeexDelegate.create(this)
            }
            return mDelegate!!
        }

    override fun hasActionbar(): Boolean {
        return proxyDelegate.hasActionbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate's onCreate runs before onCreateView, so its state is ready before it
        // inflates the page view.
        proxyDelegate.onCreate(savedInstanceState)
        // The activity shows whatever view the delegate inflates, passed with no parent container.
        setContentView(proxyDelegate.onCreateView(getLayoutInflater(), null, savedInstanceState))
    }

    override fun onStart() {
        super.onStart()
        proxyDelegate.onStart()
    }

    override fun onStop() {
        super.onStop()
        proxyDelegate.onStop()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        proxyDelegate.onPostCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        proxyDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        proxyDelegate.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        proxyDelegate.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        proxyDelegate.onConfigurationChanged(newConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding results lets pages inside the delegate receive results from activities they
        // started.
        proxyDelegate.onActivityResult(requestCode, resultCode, data)
    }
}
