/*
 * Maps a URL's file extension to a MIME type, or null when unmapped.
 */
package app.chat.common

import android.webkit.MimeTypeMap

object MimeTypeUtils {

    @JvmStatic
    fun getMimeType(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}
