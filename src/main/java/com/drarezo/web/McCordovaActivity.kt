package com.drarezo.web

import com.branoro.map.sdk.model.ModuleInfo

/**
 * The web screen of the action "<package>.WebActivity" (WebHelper): a module's page takes the
 * module's name as its title.
 */
class McCordovaActivity : McCordovaBase() {
    fun setModuleInfo(info: ModuleInfo?) {
        info?.name?.let { onReceivedTitle(it) }
    }
}
