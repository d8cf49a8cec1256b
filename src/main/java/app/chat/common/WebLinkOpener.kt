/*
 * Opens a link in the matching screen. Web URLs go to a web page with no title, and a JSON string
 * whose action is sms_login opens the SMS login screen. Anything else is resolved to a plugin
 * identifier and opened through WebHelper. When adFlag is non-null and the context is an Activity,
 * the intent is built and started from that activity, and only adFlag 2021 adds the request_ad_key
 * extra.
 */
package app.chat.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.drarezo.base.BaseApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.PluginBean
import org.json.JSONObject

object WebLinkOpener {

    @JvmStatic
    fun openUrl(url: String, context: Context, title: String?) {
        openUrlWithAdFlag(url, context, title, null)
    }

    @JvmStatic
    fun openUrlWithAdFlag(url: String, context: Context, title: String?, adFlag: Int?) {
        if (WebHelper.isWebUrl(url)) {
            if (adFlag != null && context is Activity) {
                val intent = WebHelper.intent(context)
                        .from(From.WEB_NO_TITLE)
                        .url(url)
                        .shareRange(-100)
                        .startDirectlyIntent()
                if (adFlag == 2021) {
                    intent.putExtra("request_ad_key", true)
                }
                context.startActivity(intent)
            } else {
                // Without an adFlag or an Activity context, the builder's own start() launches the
                // page and no ad extra is attached.
                WebHelper.intent(context)
                        .from(From.WEB_NO_TITLE)
                        .url(url)
                        .shareRange(-100)
                        .start()
            }
            return
        }
        // The substring test skips JSON parsing for most links; a string that is not valid JSON
        // throws and is ignored.
        if (url.contains("action")) {
            try {
                if ("sms_login" == JSONObject(url).opt("action")) {
                    val intent = Intent("${context.getPackageName()}.SmsLoginActivity")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    BaseApplication.getInstance().startActivity(intent)
                    return
                }
            } catch (e: Exception) {
                // not a JSON action, fall through to plugin handling
            }
        }
        val pluginId = WebHelper.getIdentifierByUrl(url)
        val extraInfo = WebHelper.getExtraByUrl(url)
        val extras = extraInfo?.optString("extras")
        // Extras are stored for the plugin before it is launched, so they are in place when it
        // opens.
        if (!TextUtils.isEmpty(extras)) {
            PluginBean.getInstance(context).setExtrasStr(pluginId, extras)
        }
        // An empty identifier means nothing is opened, and the call ends silently.
        if (!TextUtils.isEmpty(pluginId)) {
            if (adFlag != null && context is Activity) {
                val intent = WebHelper.intent(context)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .from(From.MAIN)
                        .title(title)
                        .shareRange(-100)
                        .identifier(pluginId)
                        .startDirectlyIntent()
                if (adFlag == 2021) {
                    intent.putExtra("request_ad_key", true)
                }
                context.startActivity(intent)
            } else {
                WebHelper.intent(context)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .from(From.MAIN)
                        .title(title)
                        .shareRange(-100)
                        .identifier(pluginId)
                        .start()
            }
        }
    }
}
