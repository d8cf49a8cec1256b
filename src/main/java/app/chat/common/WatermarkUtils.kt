/*
 * Builds watermark strings of the form name(uid), followed by three spaces and the app name.
 * buildWaterMark and buildImageWatermark return an empty string unless the matching UserAppAccess
 * flag is set. The plain and default builders always format.
 */
package app.chat.common

import android.content.Context
import app.core.chat.session.sid.SidManager2
import com.drarezo.im.api.type.SidType
import com.drarezo.util.AppUtils
import com.drarezo.util.BuildConfigHelper
import com.branoro.bean.UserAppAccess

object WatermarkUtils {

    @JvmStatic
    fun buildWaterMark(context: Context, sid: String, uid: String, name: String?, userName: String?): String {
        if (!UserAppAccess.hasBGWaterMark()) {
            return ""
        }

        val manager = SidManager2.getInstance()
        val sidType = manager.getType(sid)
        val appName = AppUtils.getAppName(context)

        // One-to-one chats also name the peer: name "Ann", uid "a1", userName null, peer "b2" and
        // app "Chat" give "Ann(a1) to (b2)   Chat".
        if (sidType == SidType.CONTACT) {
            val toUserId = manager.getToId(sid, BuildConfigHelper.sidDelimiter())

            return name + "(" + uid + ") to " + (userName ?: "") + "(" + toUserId + ")   " + appName

        } else if (sidType == SidType.GROUPCHAT) {
            return name + "(" + uid + ")   " + appName
        }

        // Session types other than contact and group chat get no watermark.
        return ""
    }

    @JvmStatic
    fun buildImageWatermark(context: Context, uid: String, name: String?): String {
        if (!UserAppAccess.hasImageWaterMark()) {
            return ""
        }

        return name + "(" + uid + ")   " + AppUtils.getAppName(context)
    }

    @JvmStatic
    fun buildPlainWatermark(context: Context, uid: String, name: String?): String {
        return name + "(" + uid + ")   " + AppUtils.getAppName(context)
    }

    @JvmStatic
    fun buildDefaultWatermark(context: Context, uid: String, name: String?): String {
        return name + "(" + uid + ")   " + AppUtils.getAppName(context)
    }
}
