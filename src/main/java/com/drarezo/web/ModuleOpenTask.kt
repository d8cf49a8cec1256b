/*
 * Opens a loaded module on the UI thread according to its modType, after publishing its name as
 * the title. Type 0 loads the installed H5 file into the fragment's WebView. Type 1 follows the
 * module's foreign URL, either as another H5 module through initModule and loadModule or as a
 * plain page through loadUrl. Any other type launches an external app and finishes the activity.
 */
package com.drarezo.web

import android.view.View
import android.widget.RelativeLayout

import com.branoro.bean.ModuleUIHelper
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.map.sdk.bean.PluginBean
import com.branoro.map.sdk.model.ModuleInfo
import com.drarezo.log.MLog

/**
 * info and moduleInfo are the same module when the task is created by openExitsModule.
 */
class ModuleOpenTask(private val info: ModuleInfo, private val fragment: CordovaFragment, private val moduleInfo: ModuleInfo) : Runnable {
    override fun run() {
        fragment.cordovaListener?.onReceivedTitle(info.name)
        when (info.modType) {
            0 -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.GONE
                val identifier = fragment.identifier
                val h5File = fragment.h5File
                // The file URL gets each foreign extra as a query parameter except the
                // widget-identifier key, so an extra a=1 adds a=1 to the URL. A null or empty URL
                // is loaded without extras.
                var tmpUrl = fragment.getSDFile2(identifier, h5File ?: "")

                val extras = fragment.foreignExtra
                if (extras != null) {
                    extras.keys().forEach {
                        if (!tmpUrl.isNullOrEmpty()) {
                            if (it != CordovaFragment.MC_WIDGET_IDENTIFIER) {
                                tmpUrl = fragment.updateParam(tmpUrl!!, it, extras.optString(it))
                            }
                        }
                    }
                }
                fragment.webView?.loadUrl(tmpUrl)
            }
            1 -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.update_module_panel)?.visibility = View.GONE
                fragment.url = moduleInfo.foreignUrl
                // If reading the H5 extras fails, the task stops here, leaving the panel hidden
                // and nothing loaded.
                fragment.url = fragment.fillInUrl(fragment.url)
                if (WebHelper.isH5Module(fragment.url)) {
                    try {
                        fragment.foreignExtra = WebHelper.getExtraByUrl(fragment.url)
                        fragment.identifier = WebHelper.getIdentifierByUrl(fragment.url)
                        PluginBean.getInstance(fragment.context).setExtras(fragment.identifier, fragment.foreignExtra)
                    } catch (throwable: Throwable) {
                        MLog.e(throwable)
                        return
                    }
                    fragment.initModule()
                    fragment.loadModule()
                } else {
                    fragment.loadUrl()
                }
            }
            else -> {
                val activity = fragment.activity
                if (activity != null) {
                    ModuleUIHelper.callForeignApp(activity, moduleInfo)
                    activity.finish()
                }
            }
        }
    }
}
