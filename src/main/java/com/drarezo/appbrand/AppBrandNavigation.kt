package com.drarezo.appbrand

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.drarezo.util.ToastUtils
import com.branoro.connect.R

/**
 * The web screen's capsule buttons: the overflow (reload the page, copy its link) and close.
 */
object AppBrandNavigation {
    /**
     * @param shareUrl the link to copy; the page's own URL when empty
     * @param isModule a module's page offers no link to copy
     * @param canRefresh whether the page may be reloaded
     */
    @JvmStatic
    fun actionOverflow(activity: Activity, webView: WebView, shareUrl: String, isModule: Boolean, canRefresh: Boolean) {
        val actions = ArrayList<Pair<String, () -> Unit>>()
        if (canRefresh) {
            actions.add(activity.getString(R.string.web_refresh) to { webView.reload() })
        }
        if (!isModule) {
            actions.add(activity.getString(R.string.web_copy_link) to {
                val link = if (shareUrl.isEmpty()) webView.url else shareUrl
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, link))
                ToastUtils.showShort(activity, R.string.web_link_copied)
            })
        }
        if (actions.isEmpty()) {
            return
        }
        AlertDialog.Builder(activity)
                .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
                .show()
    }

    @JvmStatic
    fun actionClose(activity: Activity) {
        activity.finish()
    }
}
