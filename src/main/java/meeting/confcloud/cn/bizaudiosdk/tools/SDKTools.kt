/*
 * Reads the video_api entry from config.properties through PropertiesTools, returning an empty
 * string when loading or lookup throws.
 */
package meeting.confcloud.cn.bizaudiosdk.tools

import android.content.Context

import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools

object SDKTools {
    fun getBaseUrl(context: Context): String {
        var url = ""
        try {
            PropertiesTools.getPropertiesIns(context, "config.properties")
            url = PropertiesTools.getStringValue("video_api")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }
}
