package com.branoro.web.impl

import com.branoro.map.sdk.bean.PluginBean
import com.branoro.web.IPlugin
import com.branoro.web.WebAidlManger
import com.drarezo.base.BaseApplication

/**
 * The web pages' plugin side (IPlugin) in the app's own process: the extras a module's page reads
 * are kept per module identifier (PluginBean).
 */
class IPluginImpl : IPlugin {
    override fun setExtraByIdentifier(identifier: String?, extra: String?) {
        PluginBean.getInstance(BaseApplication.getInstance()).setExtrasStr(identifier, extra)
    }

    companion object {
        /**
         * Before a module's page opens: the plugin side is offered (WebAidlManger) when no web
         * process has offered one.
         */
        @JvmStatic
        fun initPlugins(identifier: String?) {
            val aidl = WebAidlManger.getInterface()
            if (aidl.iPlugin == null) {
                aidl.bind(IPluginImpl(), aidl.iim)
            }
        }
    }
}
