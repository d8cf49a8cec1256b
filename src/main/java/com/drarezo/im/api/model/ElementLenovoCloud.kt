/*
 * Cloud-drive share element whose folder and download flags are typed Any, so they accept JSON in
 * any form.
 */
package com.drarezo.im.api.model

/**
 * 联想网盘分享消息
 */
class ElementLenovoCloud : Element() {
    var isFolder: Any? = null
    var shareLink: String? = null
    var fileName: String? = null
    var fileSize: String? = null
    var expiration: Long? = null
    var nsid: String? = null
    var neid: String? = null
    var isDown: Any? = null
    var needLogin: Boolean? = null
    fun allowDownload(): Boolean {
        // Only the string forms true and 1 count as set; a null flag becomes the text null and
        // yields false.
        val str = isDown.toString()
        return str == "true" || str == "1"
    }

    fun isFolderType(): Boolean {
        val str = isFolder.toString()
        return str == "true" || str == "1"
    }
}
