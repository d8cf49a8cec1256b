/*
 * Callbacks from a web page host. Every method defaults to doing nothing, and @JvmDefault lets
 * Java implementers override only the ones they need.
 */
package app.share.image

import android.content.Intent
import com.branoro.model.MenuInfo

interface WebPageCallback {

    @JvmDefault
    fun onClose() {
    }

    @JvmDefault
    fun onMenuVisibilityChanged(visible: Boolean) {
    }

    @JvmDefault
    fun onMenuSelected(menuInfo: MenuInfo?) {
    }

    @JvmDefault
    fun onMenuRefresh() {
    }

    @JvmDefault
    fun onReload() {
    }

    @JvmDefault
    fun onShareResult(intent: Intent) {
    }
}
