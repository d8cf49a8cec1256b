/*
 * Hosts a Cordova WebView in a fragment and, based on its arguments, loads a plain URL, an
 * installed H5 module found by identifier, or a net-disk preview. onCreateView parses config.xml,
 * builds and configures the WebView, and installs clients that set login cookies per host and
 * intercept special URLs. onViewCreated fills URL placeholders, then either loads the URL or
 * fetches the module, updates it if needed and opens it through ModuleOpenTask. EventBus events
 * drive update progress, reloads, location pushes and cookie refresh; the fragment stays
 * registered for them until onDestroyView.
 */
package com.drarezo.web

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.drarezo.appbrand.AppBrandNavigation
import com.drarezo.base.BaseActivity
import com.drarezo.http.result.Result
import com.drarezo.lenovo.utils.LenovoHelper
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.meeting.MeetingTool
import com.drarezo.meeting.ui.McMeetingActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.IdmInfo
import com.drarezo.start.activity.LoginActivity
import com.drarezo.util.LocaleHelper
import com.drarezo.util.RxBus
import com.drarezo.util.ToastUtils
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.URLParser
import com.drarezo.util.WebFileHelper
import com.drarezo.widget.McEmptyLayout
import com.branoro.bean.ErrorTipBean
import com.branoro.common.sdk.util.URL
import com.branoro.commonui.CommonApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.events.BottomBarEvent
import com.branoro.events.ModuleClickEvent
import com.branoro.events.RefreshWebEvent
import com.branoro.glide.GlideUtil
import com.branoro.map.sdk.bean.AttachmentBean
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.bean.PluginBean
import com.branoro.map.sdk.database.dao.ModuleHistoryDao
import com.branoro.map.sdk.event.RefreshModuleChangeEvent
import com.branoro.map.sdk.event.RefreshModuleFailEvent
import com.branoro.map.sdk.event.RefreshModuleProgressEvent
import com.branoro.map.sdk.event.UpdatingMapLocationEvent
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.map.sdk.model.WithCardInfo
import com.branoro.serviceno.event.ServiceInSessionEvent
import com.branoro.utils.AppUtil
import com.drarezo.util.NetworkUtils
import com.branoro.web.ModuleWebLoadEvent
import com.branoro.web.impl.IPluginImpl

import app.common.bundle.BundleHelper
import app.core.webview.JsEvaluator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.sql.SQLException
import java.util.ArrayList
import java.util.HashSet

import kotlin.jvm.JvmStatic

import org.apache.cordova.ConfigXmlParser
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaPreferences
import org.apache.cordova.CordovaWebView
import org.apache.cordova.CordovaWebViewImpl
import org.apache.cordova.PluginEntry
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Open so that subclasses can override parseArguments and showStatusBarPadding. Instances are
 * normally made by create, whose arguments bundle parseArguments reads back in onViewCreated.
 */
open class CordovaFragment @SuppressLint("ValidFragment") constructor() : Fragment() {
    /**
     * Filled by loadConfig from config.xml; these stay null when the fragment has no activity at
     * that point.
     */
    private var preferences: CordovaPreferences? = null
    private var pluginEntries: ArrayList<PluginEntry>? = null
    private var cordovaInterface: CordovaInterfaceImpl? = null
    /**
     * Exposed as a field so that ModuleOpenTask can load the local-file URL it builds into this
     * view.
     */
    @JvmField
    var webView: CordovaWebView? = null
    private var systemWebView: SystemWebView? = null
    private var launchUrl: String? = null


    var url: String? = null
    var title: String? = null
    var identifier: String? = null
    var h5File: String? = null
    @Deprecated("所有模块均需要检测更新")
    var updateCheck = false
    /**
     * A non-empty value puts the fragment in net-disk preview mode, which isPreviewNetDiskUrl
     * checks in the page callbacks.
     */
    private var netdiskPreviewUrl: String? = null
    var autoAdd = false
    /**
     * Set after the first loadNetDiskUrl call, so that a second call finishes the page instead of
     * loading again.
     */
    private var hasLoadLenovobox = false
    /**
     * Query extras taken from an H5 module URL. ModuleOpenTask appends each key except the
     * widget-identifier key to the local file URL.
     */
    @JvmField
    var foreignExtra: JSONObject? = null
    /**
     * Set only by a successful loadModule. The event handlers compare its identifier to decide
     * whether an event concerns this fragment.
     */
    private var module: ModuleInfo? = null
    val cordovaWebView: CordovaWebView?
        get() {
            return webView
        }

    fun getWebView(): WebView? {
        return systemWebView
    }

    fun hideFloatBackBtn() {
        requireView().findViewById<ImageView>(R.id.float_back)?.visibility = View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_cordova, container, false) as RelativeLayout
        if (showStatusBarPadding()) {
            //修复沉浸式状体栏遮盖
            val statusBarHeightId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (statusBarHeightId > 0) {
                val statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId)
                root.setPadding(0, statusBarHeight, 0, 0)
            }
        }
        // The Cordova interface is bound to the host activity, which must be an AppCompatActivity
        // or this cast throws.
        cordovaInterface = object : CordovaInterfaceImpl(activity as AppCompatActivity) {

            // Starts the activity from the fragment so that the result comes back to this
            // fragment's onActivityResult. That method forwards it to the interface and so to the
            // plugin stored here.
            override fun startActivityForResult(command: CordovaPlugin?, intent: Intent?, requestCode: Int) {
                setActivityResultCallback(command)
                try {
                    this@CordovaFragment.startActivityForResult(intent, requestCode)
                } catch (e: RuntimeException) {
                    // Clearing the callback keeps a later, unrelated result from reaching the
                    // plugin whose launch failed.
                    activityResultCallback = null
                    MLog.e(e)
                }

            }

        }
        // Plugin callback state is restored first. loadConfig must then run before createEngine,
        // because the engine is built from the preferences that loadConfig sets.
        if (savedInstanceState != null) {
            cordovaInterface?.restoreInstanceState(savedInstanceState)
        }

        // load config.xml
        loadConfig()

        //初始化 CordovaWebView
        webView = CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences))
        systemWebView = webView?.getEngine()?.getView() as SystemWebView
        // The user agent is extended twice: this step adds the Cordova marker, and the later step
        // appends the connect marker to the already extended string, so pages see both.
        val currentUserAgent = systemWebView?.settings?.userAgentString
        systemWebView?.settings?.userAgentString = "$currentUserAgent VendorCordova MissonWebKit"

        systemWebView?.settings?.javaScriptEnabled = true
        systemWebView?.settings?.setGeolocationEnabled(true)
        systemWebView?.settings?.domStorageEnabled = true
        systemWebView?.settings?.javaScriptEnabled = true
        systemWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        val userAgent = systemWebView?.settings?.userAgentString
        systemWebView?.settings?.userAgentString = "$userAgent/VendorConnect zh vendorConnect"
        systemWebView?.settings?.textZoom = 100
        systemWebView?.settings?.setSupportZoom(true)
        systemWebView?.settings?.builtInZoomControls = true
        systemWebView?.settings?.displayZoomControls = false
        systemWebView?.settings?.setGeolocationDatabasePath(requireContext().filesDir?.path)
        systemWebView?.settings?.loadsImagesAutomatically = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        // Chosen once, at creation. When offline, the WebView prefers cached content over a
        // network load.
        if (NetworkUtils.isConnected(requireContext())) {
            systemWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            systemWebView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }


        // Configure Database settings for HTML 5 offline applications
        systemWebView?.settings?.databaseEnabled = true
        systemWebView?.settings?.loadsImagesAutomatically = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // init runs only once per CordovaWebView, and onCordovaInit needs its pluginManager, so it
        // comes after init. The view is then added to module_layout, which preview mode hides.
        webView?.let {
            // 添加至根目录
            it.view?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            if (!it.isInitialized) {
                it.init(cordovaInterface, pluginEntries, preferences)
            }
            cordovaInterface?.onCordovaInit(it.pluginManager)
            root.findViewById<RelativeLayout>(com.aima.connect.ame.R.id.module_layout).addView(it.view)
        }


        //浏览器基本设置
        systemWebView?.setWebViewClient(object : SystemWebViewClient(systemWebView?.parentEngine) {
            // Each delayed task below is added to handlers so that onDestroyView can cancel it if
            // the view goes away first.
            override fun onPageFinished(view: WebView?, url: String?) {
                setCookies(url)
                super.onPageFinished(view, url)
                // In preview mode, the net-disk script is evaluated in the page after 500 ms and
                // its return value is logged with the URL.
                if (isPreviewNetDiskUrl()) {
                    val handler = Handler()
                    handlers.add(handler)
                    handler.postDelayed({
                        try {
                            val activity = activity
                            if (null != activity && !activity.isFinishing) {
                                val webView = getWebView()
                                if (null != webView) {
                                    val netDiskJs = LenovoHelper.getNetDiskJs(requireContext())
                                    JsEvaluator.evaluate(webView, netDiskJs, object : ValueCallback<String> {
                                        override fun onReceiveValue(value: String) {
                                            MLog.i("$url hideNetDiskDownloadBtn：$value")
                                        }
                                    })
                                }
                                // The handler leaves the list only when the activity was still
                                // alive; otherwise it stays until onDestroyView clears it. Any
                                // Throwable from the task is swallowed.
                                handlers.remove(handler)
                            }
                        } catch (e: Throwable) {
                        }
                    }, 500)
                } else {
                    // In normal mode, the title is read from the WebView and reported to the
                    // listener 2000 ms after the page finishes.
                    val handler = Handler()
                    handlers.add(handler)
                    handler.postDelayed({
                        try {
                            val activity = activity
                            if (null != activity && !activity.isFinishing) {
                                cordovaListener?.onReceivedTitle(view?.title)
                                handlers.remove(handler)
                            }
                        } catch (e: Throwable) {
                        }
                    }, 2000)

                }
                // Posted for every finished page, in both modes.
                RxBus.getDefault().post(ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH))

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                setCookies(url)
                super.onPageStarted(view, url, favicon)
                RxBus.getDefault().post(ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START))
            }

            // 证书错误交由默认处理，只有可调试的包才会继续加载
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (handler != null) {
                    super.onReceivedSslError(view, handler, error)
                }
            }


            // Sub-resource requests also get cookies for their host. request.url exists only from
            // Lollipop, hence the version check.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setCookies(request?.url?.toString())
                }
                return super.shouldInterceptRequest(view, request)
            }

            // Legacy overload: the payment schemes and the app commands are tried first, and
            // anything else goes to super with the placeholder-filled URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                setCookies(url)

                return if (wxPay(url) || overrideUrlLoading(url ?: "")) true else super.shouldOverrideUrlLoading(view, fillInUrl(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url: String = request?.url.toString()
                    MLog.i("shouldOverrideUrlLoading $url")
                    val isPreviewNetDiskUrl = isPreviewNetDiskUrl()
                    // In preview mode, the special scheme URL or a URL ending in /v/list/ent loads
                    // the preview URL instead, or closes the page on the second hit.
                    if (isPreviewNetDiskUrl && (url.equals("lenovobox://"))) {
                        loadNetDiskUrl()
                        return true
                    } else if (isPreviewNetDiskUrl && url.endsWith("/v/list/ent")) {
                        loadNetDiskUrl()
                        return true
                    }
                    // Same chain as the legacy overload, except that super receives the unchanged
                    // request.
                    setCookies(url)
                    if (wxPay(url) || overrideUrlLoading(url)) {
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        })
        systemWebView?.setWebChromeClient(CordovaChromeClient(this, systemWebView?.parentEngine))

        // Downloads start only when the host is a BaseActivity; a null URL or user agent becomes
        // an empty string.
        systemWebView?.setDownloadListener(DownloadListener { url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, _: Long ->
            val activity = requireActivity()
            if (activity is BaseActivity<*>) {
                WebFileHelper.downloadFile(activity, url ?: "", userAgent ?: "", contentDisposition, mimeType)
            }
        })
        return root
    }

    /**
     * Subclasses return true to pad the root by the status bar height.
     */
    open fun showStatusBarPadding(): Boolean {
        return false
    }


    /**
     * True when an identifier is known after argument parsing. It selects loadModule over loadUrl
     * and is passed to the overflow menu.
     */
    private var isModuleMode = true

    /**
     * Reduces a URL to its scheme, ://, host and optional :port, or returns null when the URL is
     * null, malformed or has a host without a dot. For example, an https URL on host a.b with no
     * port keeps no port suffix because getPort is then -1, with port 8443 it ends in :8443, and
     * host localhost gives null.
     */
    private fun httpHost(url: String?): String? {
        var httpHost: String? = null
        try {
            if (null != url) {
                val host = java.net.URL(url)
                if (null != host.host && host.host.isNotEmpty() && host.host.contains(".")) {
                    httpHost = host.protocol + "://" + host.host
                    if (host.port > -1) {
                        httpHost += ":" + host.port
                    }
                    MLog.d("httpHost: $httpHost")
                }
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
        return httpHost
    }

    /**
     * Hosts that have already received cookies during this fragment's life. setCookies skips them,
     * and the token refresh event rewrites all of them.
     */
    private val cookieHost = HashSet<String>()
    /**
     * Writes three cookies for the host from the current SDK tokens, each valid for 3600 seconds.
     * Any exception is logged, and it can leave only some of the cookies set.
     */
    private fun refreshCookies(host: String?) {
        try {
            val siamtgt = MucSdk.getInstance().idmToken()
            val accessToken = MucSdk.accessToken()
            webView?.cookieManager?.setCookie(host, "SIAMTGT=$siamtgt;Path=/;Max-Age=3600;")
            webView?.cookieManager?.setCookie(host, "${tokenKey()}=${accessToken};Path=/;Max-Age=3600;")
            webView?.cookieManager?.setCookie(host, "token=${accessToken};Path=/;Max-Age=3600;")
            // Flushed so that the cookies are written to storage at once.
            webView?.cookieManager?.flush()
        } catch (e: Exception) {
            MLog.e(e)
        }
    }

    /**
     * Sets cookies once per host, and only for vendor hosts or the base host. The host is recorded
     * before refreshCookies runs, so a failure there is not retried until the token refresh event.
     */
    private fun setCookies(url: String?) {
        val host = httpHost(url)
        if (host != null && (isVendorHost(host) || host == httpHost(BuildConfigHelper.baseHost())) && !cookieHost.contains(host)) {
            cookieHost.add(host)
            refreshCookies(host)
        }

    }

    internal fun getSDFile2(identifier: String?, h5File: String?): String? {

        return if (TextUtils.isEmpty(h5File)) getSDFile(identifier) else {
            val filePath = URL.getModulePath(identifier)
            "file://$filePath$h5File"
        }

    }

    private fun getSDFile(identify: String?): String? {
        return URL.getSDFile(identify)
    }

    /**
     * Runs the arguments through placeholder filling and H5 detection before choosing between
     * module loading and URL loading. The EventBus registration here is undone in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        webView?.cookieManager?.setCookiesEnabled(true)
        parseArguments()

        if (!url.isNullOrBlank()) {
            url = fillInUrl(url)
            if (WebHelper.isH5Module(url)) {
                try {
                    // For H5 module URLs the identifier is taken from the URL even when one was
                    // passed. This first step only matters if the extras step below fails.
                    if (TextUtils.isEmpty(identifier)) {
                        identifier = WebHelper.getIdentifierByUrl(url)
                    }
                    try {
                        foreignExtra = WebHelper.getExtraByUrl(url)
                        identifier = WebHelper.getIdentifierByUrl(url)
                        // The extras are registered with PluginBean under the identifier.
                        PluginBean.getInstance(requireContext()).setExtras(identifier, foreignExtra)
                    } catch (throwable: Throwable) {
                        MLog.e(throwable)
                    }
                } catch (e: Exception) {
                    MLog.e(e)
                }
            }
        }
        isModuleMode = !identifier.isNullOrEmpty()
        if (isModuleMode) {
            MLog.d("Open H5 identifier: $identifier")
            activity?.let {
                // The action bar is hidden for modules unless the host is the MainActivity.
                if (!(it is MainActivity) and (it is AppCompatActivity)) {
                    (it as AppCompatActivity).supportActionBar?.hide()
                }
            }
            initModule()
            loadModule()
        } else {
            loadUrl()
        }
        // With nothing to load, the container shows the no-right empty state.
        if (url.isNullOrEmpty() && identifier.isNullOrEmpty()) {
            val container = view.findViewById<RelativeLayout>(R.id.container)
            McEmptyLayout.bindTarget(container)
                    .setStateAppearance(3, R.string.module_no_right, R.drawable.mc_ic_empty_layout_no_notice)
        }
        view.findViewById<ImageView>(com.aima.connect.ame.R.id.action_overflow)?.setOnClickListener { _: View? ->
            AppBrandNavigation.actionOverflow(activity!!, systemWebView!!, "", isModuleMode, true)
        }
        view.findViewById<ImageView>(R.id.action_close)?.setOnClickListener { _: View? -> AppBrandNavigation.actionClose(activity!!) }
        // Preview mode keeps the WebView hidden behind a loading dialog until loadNetDiskUrl shows
        // it.
        if (isPreviewNetDiskUrl()) {
            requireView().findViewById<RelativeLayout>(R.id.module_layout).visibility = View.GONE
            showLoading()
        }
    }

    /**
     * Open so that subclasses can read other arguments. Missing string keys default to an empty
     * string, except the preview URL, which stays null.
     */
    open fun parseArguments() {
        url = arguments?.getString(EXTRA_URL, "")
        title = arguments?.getString(EXTRA_TITLE, "")
        identifier = arguments?.getString(EXTRA_IDENTIFIER, "")
        h5File = arguments?.getString(EXTRA_H5FILE, "")
        updateCheck = arguments?.getBoolean(EXTRA_UPDATE_CHECK, false) ?: false
        autoAdd = arguments?.getBoolean(EXTRA_AUTO_ADD, false) ?: false
        netdiskPreviewUrl = arguments?.getString("netDiskPreview")
    }

    /**
     * The loading dialog is shown only when the host is a McCordovaActivity that is not finishing;
     * hideLoading follows the same rule.
     */
    private fun showLoading() {
        val activity = requireActivity()
        if (activity is McCordovaActivity) {
            if (!activity.isFinishing) {
                activity.showLoading(activity.getString(com.branoro.wrap.R.string.loading), true)
            }
        }
    }

    private fun hideLoading() {
        val activity = requireActivity()
        if (activity is McCordovaActivity) {
            if (!activity.isFinishing) {
                activity.hideTipsDialog()
            }
        }
    }

    fun showFloatBackBtn() {
        requireView().findViewById<ImageView>(R.id.float_back)?.visibility = View.VISIBLE
    }

    /**
     * Handlers for the delayed page-finish tasks; onDestroyView removes their pending callbacks.
     */
    private var handlers = ArrayList<Handler>()

    /**
     * Initialises plugins for the current identifier; ModuleOpenTask also calls this before
     * loadModule.
     */
    internal fun initModule() {
        IPluginImpl.initPlugins(identifier)
    }

    fun loadUrl() {
        cordovaListener?.showTitle()
        if (!url.isNullOrEmpty()) {
            url?.let {
                if (!it.startsWith("http://", true) && !it.startsWith("https://", true) && !it.startsWith("ftp://", true) && !it.startsWith("file://")) {
                    url = "http://$url"
                }
            }
            setCookies(url)
            webView?.loadUrl(url)
        } else {
            toast("请求URL地址为空")
        }
    }

    /**
     * Host callbacks for the title, custom views, no-right and sid. Every call site tolerates
     * null.
     */
    var cordovaListener: McCordovaBase.Companion.CordovaListener? = null

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_UPDATE_CHECK = "updateCheck"
        const val EXTRA_IDENTIFIER = "identifier"
        const val EXTRA_H5FILE = "h5File"
        const val EXTRA_AUTO_ADD = "autoAdd"
        /**
         * Used both as a URL marker in overrideUrlLoading and as a JSON key that ModuleOpenTask
         * leaves out of the extras.
         */
        const val MC_WIDGET_IDENTIFIER = "mc_widget_identifier"
        /**
         * Literal placeholders, dollar sign included, that fillInUrl replaces with live values.
         */
        const val QUERY_PARAM_USERNAME = "\$username"
        const val QUERY_PARAM_MAM_TOKEN = "\$mam_token"
        const val QUERY_PARAM_APPKEY = "\$base_appkey"
        const val QUERY_PARAM_SIAMTGT = "\$siamtgt"
        const val QUERY_PARAM_LANGUAGE = "\$language"

        /**
         * 实例化CordovaFragment
         * @param title 标题
         * @param url url链接
         * @param identifier 识别码
         * @param h5File H5文件名
         * @param updateCheck 是否检查更新
         * @param autoAdd 是否需要自动添加到工作台(限模块)
         * @return CordovaFragment实例
         */
        @JvmStatic
        fun newInstance(title: String?, url: String?, identifier: String?, h5File: String?, updateCheck: Boolean, autoAdd: Boolean, previewNetDiskUrl: String?): CordovaFragment {
            // Delegates to create with the same arguments.
            return create(title, url, identifier, h5File, updateCheck, autoAdd, previewNetDiskUrl)
        }

        @JvmStatic
        fun create(title: String?, url: String?, identifier: String?, h5File: String?, updateCheck: Boolean, autoAdd: Boolean, previewNetDiskUrl: String?): CordovaFragment {
            val fragment = CordovaFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_URL, url)
                putString(EXTRA_IDENTIFIER, identifier)
                putString(EXTRA_H5FILE, h5File)
                putBoolean(EXTRA_UPDATE_CHECK, updateCheck)
                putBoolean(EXTRA_AUTO_ADD, autoAdd)
                putString("netDiskPreview", previewNetDiskUrl)
            }
            return fragment
        }
    }

    /**
     * 候补 url参数
     * @param url String?
     * @return String?
     */
    internal fun fillInUrl(url: String?): String? {
        // Each placeholder check below tests the original url but replaces in tmp, so the earlier
        // parameter updates are kept.
        var tmp = url
        if (url != null) {
            // Vendor-host URLs that contain the vendor domain or articleDetail always get a fresh
            // token and username, and a numeric sid is also passed to the listener. A non-numeric
            // sid throws before the token step, and the URL is then returned without these
            // updates.
            if (isVendorHost(url) && (url.contains("vendor.example") || url.contains("articleDetail"))) {
                try {
                    val parser = URLParser(url)
                    if (!TextUtils.isEmpty(parser.getParam("sid"))) {
                        cordovaListener?.setSid(parser.getParam("sid").toInt())
                    }
                    tmp = updateParam(url, tokenKey(), MucSdk.accessToken())
                    tmp = updateParam(tmp, "username", MucSdk.uid())
                } catch (ex: Exception) {
                    MLog.e(ex)
                    ex.printStackTrace()
                }
            } else {
                // Other URLs get these parameters only when the key's text already appears
                // somewhere in the URL.
                if (url.contains("username")) {
                    tmp = updateParam(url, "username", MucSdk.uid())
                }
                if (url.contains(tokenKey())) {
                    tmp = tmp?.let { updateParam(it, tokenKey(), MucSdk.accessToken()) }
                }
            }
            if (url.contains(QUERY_PARAM_USERNAME)) {
                tmp = tmp?.replace(QUERY_PARAM_USERNAME, MucSdk.uid())
            }
            if (url.contains(QUERY_PARAM_MAM_TOKEN)) {
                tmp = tmp?.replace(QUERY_PARAM_MAM_TOKEN, MucSdk.accessToken())
            }
            if (url.contains(QUERY_PARAM_APPKEY)) {
                tmp = tmp?.replace(QUERY_PARAM_APPKEY, MucSdk.appKey())
            }
            // The language falls back to zh and is lowercased, so a locale value EN becomes en.
            if (url.contains(QUERY_PARAM_LANGUAGE)) {
                try {
                    var lang = LocaleHelper.getLanguage(requireContext())
                    if (TextUtils.isEmpty(lang)) {
                        lang = "zh"
                    }
                    tmp = tmp?.replace(QUERY_PARAM_LANGUAGE, lang.toLowerCase())
                } catch (e: Exception) {
                    MLog.e(e)
                }

            }
            if (url.contains(QUERY_PARAM_SIAMTGT)) {
                tmp = tmp?.replace(QUERY_PARAM_SIAMTGT, MucSdk.getInstance().idmToken())
            }
        }
        return tmp
    }

    /**
     * Used both as the cookie name and as the URL parameter name, so the two always match.
     */
    private fun tokenKey(): String {
        return "accessToken"
    }

    /**
     * Matches the vendor domain itself or any of its subdomains, ignoring case. A URL with no
     * parsable host gives false.
     */
    private fun isVendorHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.equals("vendor.example", true) || host.endsWith(".vendor.example", true)
    }

    /**
     * Replaces a query parameter. Every pair whose raw key equals key is dropped, then key=value
     * is appended with encoding. For query a=1&k=2&b=3 with k set to 9, the query becomes
     * a=1&b=3&k=9. If k was the only pair, ifEmpty clears the query before appending, so no stray
     * & is left.
     */
    internal fun updateParam(url: String, key: String, value: String): String {
        val uri = Uri.parse(url).buildUpon()
        Uri.parse(url).encodedQuery?.let { query ->
            uri.encodedQuery(query.split("&").filter { it.substringBefore("=") != key }.joinToString("&").ifEmpty { null })
        }
        uri.appendQueryParameter(key, value)
        return uri.toString()
    }

    /**
     * Hands the two payment app schemes to an external app and reports them as handled. If no app
     * can be started, a failure toast is shown and false lets overrideUrlLoading try next.
     */
    private fun wxPay(url: String?): Boolean {
        try {
            if (url != null && url.startsWith("weixin://wap/pay?")) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                return startActivity(intent).run { true }
            } else if (url != null && url.startsWith("alipays://platformapi/startApp?")) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                return startActivity(intent).run { true }
            }
        } catch (e: Exception) {
            ToastUtils.showShort(requireContext(), "支付失败")
        }
        return false
    }

    private fun overrideUrlLoading(url: String): Boolean {
        try {
            // The checks run in this order and the first match wins. Most are substring tests on
            // the lowercased URL, so a marker anywhere in the URL triggers them. Any exception is
            // logged, and false lets the WebView load the URL normally.
            if (!TextUtils.isEmpty(url)) {
                // 关闭页面
                if (url.toLowerCase().contains("mc_exit")) {
                    finishPage()
                    return true
                }

                // 下载附件
                if (url.toLowerCase().contains("mc_open_file")) {
                    // The id is whatever follows the marker and one separator character; for
                    // example, a tail of mc_open_file/42 gives 42.
                    val gid = url.substring(url.indexOf("mc_open_file") + "mc_open_file".length + 1)
                    AttachmentBean.getInstance(requireContext()).downloadFile(gid)
                    return true
                }

                // 打开应用
                if (url.toLowerCase().contains(MC_WIDGET_IDENTIFIER)) {
                    // The launch parameters come from PluginBean's parsing of the URL, and the
                    // widget identifier field names the module to open.
                    val bundle = PluginBean.getInstance(requireContext()).getUrlExtras(url)
                    val jsonObject = JSONObject(bundle.toString())
                    val identifier = jsonObject.optString(MC_WIDGET_IDENTIFIER)
                    WebHelper.intent(requireContext())
                            .identifier(identifier)
                            .from(From.MAIN)
                            .start()
                    return true
                }

                // 打开下载地址
                if (url.toLowerCase().contains("com/map/mam/apps/download")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                // 拨打电话
                if (url.contains("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                    return true
                }

                // 发送短信
                if (url.contains("sms:")) {
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                    return true
                }

                // 打开应用(javascript规则)
                if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {
                    // mcwidgetidentifier:abc splits into two parts and opens abc. With no text
                    // after the colon, false is returned and the WebView handles the URL.
                    val temp = url.split(":".toRegex()).toTypedArray()
                    var identifier: String? = null
                    if (temp.size >= 2)
                        identifier = temp[1]
                    if (TextUtils.isEmpty(identifier))
                        return false
                    WebHelper.intent(requireContext())
                            .identifier(identifier!!)
                            .from(From.MAIN)
                            .start()
                    // The page is told that the launch succeeded through its
                    // mcWidgetIdentifierSucceed function.
                    getWebView()?.let {
                        JsEvaluator.evaluate(it, "mcWidgetIdentifierSucceed('Succeed')", LogValueCallback)
                    }
                    return true
                }

                // 打开文件系列
                if (!TextUtils.isEmpty(isOfficeFileType(url))) {
                    // Office documents open in an external viewer with their MIME type. If none
                    // can start, a can-not-open toast is shown, but the URL still counts as
                    // handled.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(Uri.parse(url), isOfficeFileType(url))
                        startActivity(intent)
                    } catch (error: Exception) {
                        toast(com.branoro.wrap.R.string.can_not_open_file)
                    }
                    return true
                }

                // APK and zip downloads go to an external handler.
                if (isDownloadType(url)) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                if (url.toLowerCase().contains("mc_close")) {
                    finishPage()
                    return true
                }

                // 退出登陆
                if (url.toLowerCase().contains("mc_logout")) {
                    // Logout opens the login screen and then closes this page.
                    startActivity(Intent(activity, LoginActivity::class.java))
                    finishPage()
                    return true
                }

                // 打开会议，拦截跳出应用
                val urlMeetingInfo = MeetingTool.checkUrl(url)
                // Meeting links join the meeting inside the app and then close the page.
                if (urlMeetingInfo.isMeetingUrl) {
                    McMeetingActivity.joinMeetingOnline(context, urlMeetingInfo.meetingId,
                            urlMeetingInfo.meetingPwd, true, true, true)
                    finishPage()
                    return true
                }
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
        return false
    }

    /**
     * Returns the MIME type when the URL's extension maps to PDF or a Word, PowerPoint or Excel
     * type, and null otherwise; for example, a URL ending in .pdf gives application/pdf.
     */
    private fun isOfficeFileType(url: String): String? {
        val officeFileType = arrayOf("application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel")
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        for (type in officeFileType) {
            if (TextUtils.equals(type, mimeTypeFromExtension)) {
                return mimeTypeFromExtension
            }
        }
        return null
    }

    private fun isDownloadType(url: String): Boolean {
        val downloadFileType = arrayOf("application/vnd.android.package-archive", "application/vnd.android", "application/zip")
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        for (type in downloadFileType) {
            if (TextUtils.equals(type, mimeTypeFromExtension)) {
                return true
            }
        }
        return false
    }


    /**
     * Forwards results to the Cordova interface so that the plugin that started the activity
     * receives them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        MLog.d("CordovaFragment requestCode: $requestCode resultCode: $resultCode")
        cordovaInterface?.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Teardown order: show the bottom bar again, destroy the WebView and clear its cookies,
     * refresh the widgets, drop pending delayed tasks, and unregister from EventBus last, before
     * super.
     */
    override fun onDestroyView() {
        EventBus.getDefault().post(BottomBarEvent(true))
        webView?.handleDestroy2()
        webView?.cookieManager?.clearCookies()
        ModuleBean.getInstance(requireContext()).getWidgetsWithCardInfo(WithCardInfo().apply {
            setFlag(1)
            setOnRefresh(true)
        })
        for (handler in handlers) {
            try {
                handler.removeCallbacksAndMessages(null)
            } catch (e: Throwable) {
            }
        }
        if (module?.identifier == "com.production.todo") {
            if (requireActivity().packageName == "com.example.app.sit") {
                EventBus.getDefault().post(ServiceInSessionEvent("2"))
            } else {
                EventBus.getDefault().post(ServiceInSessionEvent("20233"))
            }
        }
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * When a changed module has the same identifier as the open one, it is fetched and opened
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleChangeEvent) {
        if (module != null && event.module != null) {
            if (module?.identifier == event.module.identifier) {
                loadModule()
            }
        }
    }


    /**
     * Shows the update panel, fetches the module for identifier on the app pool and handles the
     * result on the main thread. The host must be a BaseActivity for the lifecycle binding.
     * doFinally opens the workplace bundle with the identifier whatever the outcome.
     */
    internal fun loadModule() {
        requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.process_tv)?.setText(com.branoro.wrap.R.string.loading)
        ModuleBean.getInstance(requireContext()).getWidget(identifier)
                .compose((activity as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(AppUtil.appPool())
                .doFinally {
                    val data = Bundle()
                    data.putString(EXTRA_IDENTIFIER, identifier)
                    BundleHelper.openWithBundle("workplace_enter_h5_name", data)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Result<ModuleInfo> ->
                    if (result.isSuccess) {
                        // On success the module is kept and passed to a McCordovaActivity host. A
                        // module that needs updating starts an update whose progress arrives
                        // through RefreshModuleProgressEvent; otherwise it opens at once.
                        module = result.data
                        (activity as? McCordovaActivity)?.setModuleInfo(result.data)
                        if (module != null) {
                            addFavorite(module!!)
                            GlideUtil.loadModuleIcon(requireView().findViewById<ImageView>(R.id.icon_iv), module?.icon)
                            if (needUpdateModule(module)) {
                                showUpdateModulePanel(R.string.waiting)
                                ModuleBean.getInstance(requireContext()).update(module)
                            } else {
                                openExitsModule(module)
                            }
                            if (activity !is MainActivity) {
                                activity?.setTaskDescription(ActivityManager.TaskDescription(module!!.name))
                            }
                        } else {
                            // Success without data means no access: show a toast, hide the panel
                            // and notify the listener.
                            toast(getString(R.string.module_no_right))
                            requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.GONE
                            cordovaListener?.onNoRight()
                        }
                    } else {
                        toast(ErrorTipBean.getErrorMsg(requireContext(), result.code.toString(), ""))
                        requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.GONE
                    }
                }) { throwable: Throwable ->
                    toast(ErrorTipBean.getErrorMsg(requireContext(), throwable))
                    requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.GONE
                    MLog.e(throwable)
                }
    }

    /**
     * Adds the module to favourites only when the autoAdd argument was set and the module is not a
     * favourite already.
     */
    private fun addFavorite(module: ModuleInfo) {
        if (autoAdd && !module.isFavorite) {
            ModuleBean.getInstance(requireContext()).addFavorite2(module)
        }
    }

    /**
     * True when the module is not installed or is marked updatable; a null module also gives true.
     * An installed module that is not updatable gives false.
     */
    private fun needUpdateModule(module: ModuleInfo?): Boolean {
        return !(module?.let { ModuleBean.getInstance(requireContext()).isExits(it) } ?: false) || (module != null && module.isUpdatable)
    }

    /**
     * Counts the open, then runs ModuleOpenTask on the UI thread with this module as both of its
     * module arguments.
     */
    private fun openExitsModule(module: ModuleInfo?) {
        module?.let {
            monitor(module)
            activity?.runOnUiThread(ModuleOpenTask(it, this, module))
        }
    }

    /**
     * Increments the open count on the app pool and passes the new count to ModuleOpenReporter,
     * whose firstOpen flag depends on it. The count uses the stored module field, not the
     * parameter.
     */
    private fun monitor(module: ModuleInfo) {

        Observable.fromCallable<Int> {
            try {
                return@fromCallable ModuleHistoryDao.getInstance(CommonApplication.getApp()).increaseCount(this.module)
            } catch (e: SQLException) {
                throw RemoteException(e.message)
            } finally {
                // The click event is posted in finally, so it is sent even when counting fails.
                EventBus.getDefault().post(ModuleClickEvent(this.module))
            }
        }
                .subscribeOn(AppUtil.appPool())
                .subscribe(ModuleOpenReporter(module), ErrorLogConsumer)
    }

    /**
     * Runs on the UI thread; the icon and text are updated only when a module is known.
     */
    private fun showUpdateModulePanel(process: Int) {
        activity?.runOnUiThread {
            requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.VISIBLE
            module?.let {
                GlideUtil.loadModuleIcon(
                        requireView().findViewById<ImageView>(R.id.icon_iv), module?.icon)
                requireView().findViewById<TextView>(R.id.process_tv)?.setText(process)
            }
        }
    }

    internal fun isPreviewNetDiskUrl(): Boolean {
        return !netdiskPreviewUrl.isNullOrEmpty()
    }

    /**
     * Shows the no-right dialog on the UI thread; nothing happens without an activity.
     */
    private fun showNoPermissionDialog() {
        activity?.let { it.runOnUiThread(NoPermissionDialogTask(it)) }

    }

    /**
     * Finishes the host activity on its UI thread; without an activity nothing happens.
     */
    private fun finishPage() {
        activity?.runOnUiThread { activity?.finish() }
    }

    /**
     * Parses config.xml through the host activity and merges the activity's intent extras into the
     * preferences. It keeps the launch URL and the plugin entries used to initialise the WebView.
     */
    private fun loadConfig() {
        val xmlHandler = ConfigXmlParser()
        val activity = activity
        activity?.let {
            xmlHandler.parse(activity)

            preferences = xmlHandler.preferences
            // 设置传递的bundle extra to _preferences
            preferences?.setPreferencesBundle(it.intent.extras)

            launchUrl = xmlHandler.launchUrl

            //这里 添加了插件
            pluginEntries = xmlHandler.pluginEntries
        }

    }

    /**
     * Loads the config.xml launch URL after setting cookies for its host.
     */
    private fun loadDefaultUrl() {
        setCookies(launchUrl)
        webView?.loadUrl(launchUrl)
    }

    /**
     * The first call reveals the WebView, hides the loading dialog, clears history so that back
     * does not return to the earlier page, and loads the preview URL. Later calls close the page.
     */
    private fun loadNetDiskUrl() {
        if (!hasLoadLenovobox) {
            requireView().findViewById<RelativeLayout>(R.id.module_layout).visibility = View.VISIBLE
            hideLoading()
            MLog.i("start to preview $netdiskPreviewUrl $url")
            // clear history，load url
            cordovaWebView?.clearHistory()
            cordovaWebView?.loadUrl(netdiskPreviewUrl)
            hasLoadLenovobox = true
        } else {
            finishPage()
        }
    }

    private fun toast(message: String) {
        ToastUtils.showShort(requireContext(), message)
    }

    private fun toast(message: Int) {
        ToastUtils.showShort(requireContext(), message)
    }

    /**
     * Update progress for the open module. State 3 hides the panel, clears updateCheck and opens
     * the module. State 2 and any unlisted state show the installing text, 1 the load-fail text, 6
     * waiting, and 5 the loading text with a percentage, so progress 42 ends in 42%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onEvent(event: RefreshModuleProgressEvent) {
        module?.let {
            if (module?.identifier == event.moduleId) {
                requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = if (event.state == 3
                ) View.GONE else View.VISIBLE
                val processTv = requireView().findViewById<TextView>(R.id.process_tv)
                when (event.state) {
                    3 -> {
                        updateCheck = false
                        openExitsModule(module)
                    }
                    2 -> processTv?.setText(R.string.app_installing)
                    1 -> processTv?.setText(com.branoro.wrap.R.string.tips_load_fail)
                    6 -> processTv?.setText(R.string.waiting)
                    5 -> processTv?.text = requireContext().getString(R.string.p_web_loading_process) + event.progress + "%"
                    else -> processTv?.setText(R.string.app_installing)
                }
            }
        }
    }


    /**
     * A failed update of the open module closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleFailEvent) {
        if (module != null && module?.identifier == event.module.identifier) {
            finishPage()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdatingMapLocationEvent?) {
        MLog.d("locationing ModuleWebActivity onEvent UpdatingMapLocationEvent ${AppUtil.getProcessName()}")

        // Pushes the event's JSON to the page's mideaUpdateLocation function; a null event passes
        // the text null.
        webView?.sendJavascript("javascript:mideaUpdateLocation(${event?.jsonObject})")
    }




    /**
     * Reloads the current page for any RefreshWebEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshWebEvent?) {
        systemWebView?.reload()
    }

    //token刷新 自动注入 cookie
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: IdmInfo.Companion.RefreshEvent) {
        // A token refresh rewrites the cookies for every host that has already received them.
        for (host in cookieHost) {
            refreshCookies(host)
        }
    }


}
