package com.drarezo.lenovo.utils

import android.content.Context
import com.drarezo.util.MMKVExtension

/**
 * The net disk (Lenovo box): whether the server config turned its tab on, and helpers of its
 * pages and transfers.
 */
object LenovoHelper {
    /**
     * Set from the server config's "lenovo_online_disk" entry at each splash (CustomAspect).
     */
    private const val KEY_SHOW_NET_DISK_TAB = "sys_show_netdisk_tab"

    /**
     * Hides the download buttons of a net-disk preview page; evaluates to how many it hid.
     */
    private const val HIDE_DOWNLOAD_JS = "(function(){var n=0;" +
            "var list=document.querySelectorAll('[class*=download],[id*=download]');" +
            "for(var i=0;i<list.length;i++){list[i].style.display='none';n++;}" +
            "return n;})()"

    @JvmStatic
    fun hasNetDisk(): Boolean = MMKVExtension.defaultMMKV().getBoolean(KEY_SHOW_NET_DISK_TAB, false)

    @JvmStatic
    fun getNetDiskJs(context: Context): String = HIDE_DOWNLOAD_JS

    /** Whether the text is a whole number (digits only), e.g. a file size in bytes. */
    @JvmStatic
    fun isNumber(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }
}
