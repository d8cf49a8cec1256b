package com.drarezo.web

import android.os.Bundle
import android.widget.FrameLayout
import com.branoro.activity.McBaseActivity
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.drarezo.muc.api.MucSdk

/**
 * The web screen: hosts a CordovaFragment for the page or module its intent names (WebHelper's
 * extras url, title, identifier, forceHideTitle) and shows the page's title in its toolbar; back
 * goes back in the page's history before it leaves the screen. Opening it renews the single
 * sign-on (IDM) token the pages take from their cookies, at most once in its period.
 */
abstract class McCordovaBase : McBaseActivity() {
    companion object {
        /** What the page tells its screen. */
        interface CordovaListener {
            fun onReceivedTitle(title: String?)
            fun showTitle()
            fun setSid(sid: Int)
            fun onNoRight()
            fun onCustomViewChanged()
        }
    }

    protected var fragment: CordovaFragment? = null

    /** The title the opener gave; the page's own title is shown when there is none. */
    private var fixedTitle: String? = null

    /** The service number session a page of a service number's article belongs to. */
    var sid = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.web_fragment_container })
        fixedTitle = intent.getStringExtra(WebHelper.EXTRA_TITLE)
        if (!fixedTitle.isNullOrEmpty()) {
            setToolbarTitle(fixedTitle as CharSequence)
        }
        if (intent.getBooleanExtra(WebHelper.EXTRA_FORCE_HIDE_TITLE, false)) {
            supportActionBar?.hide()
        }
        MucSdk.getInstance().updateIdmToken()
        val existing = supportFragmentManager.findFragmentById(R.id.web_fragment_container) as? CordovaFragment
        fragment = existing ?: CordovaFragment.create(fixedTitle, intent.getStringExtra(WebHelper.EXTRA_URL),
                intent.getStringExtra(WebHelper.EXTRA_IDENTIFIER), null, false, false, intent.getStringExtra("netDiskPreview"))
        fragment!!.cordovaListener = pageListener
        if (existing == null) {
            supportFragmentManager.beginTransaction().add(R.id.web_fragment_container, fragment!!).commitNow()
        }
    }

    private val pageListener = object : CordovaListener {
        override fun onReceivedTitle(title: String?) {
            this@McCordovaBase.onReceivedTitle(title)
        }

        override fun showTitle() {
            if (!intent.getBooleanExtra(WebHelper.EXTRA_FORCE_HIDE_TITLE, false)) {
                supportActionBar?.show()
            }
        }

        override fun setSid(sid: Int) {
            this@McCordovaBase.sid = sid
        }

        /** The module may not be opened: the title bar comes back so that the screen can be left. */
        override fun onNoRight() {
            supportActionBar?.show()
        }

        override fun onCustomViewChanged() {
            // the page's full-screen view lies over the screen; nothing here moves
        }
    }

    fun onReceivedTitle(title: String?) {
        if (fixedTitle.isNullOrEmpty() && !title.isNullOrEmpty()) {
            setToolbarTitle(title as CharSequence)
        }
    }

    override fun onBackPressed() {
        val webView = fragment?.getWebView()
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
