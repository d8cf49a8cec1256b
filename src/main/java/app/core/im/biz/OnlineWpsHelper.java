package app.core.im.biz;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An online (WPS) document of a chat message: it opens in the web view at the document's address
 * (the body's "editUrl", else "url"), read-only from a received message (left), editable from a
 * sent one.
 */
public final class OnlineWpsHelper {
    private OnlineWpsHelper() {
    }

    public static void openOnlineFile(Activity activity, IMMessage message, boolean left, String from) {
        try {
            JsonObject body = JsonParser.parseString(message.getBody()).getAsJsonObject();
            String url = body.has("editUrl") ? body.get("editUrl").getAsString() : body.has("url") ? body.get("url").getAsString() : null;
            if (!TextUtils.isEmpty(url)) {
                String address = Uri.parse(url).buildUpon().appendQueryParameter("mode", left ? "view" : "edit")
                        .appendQueryParameter("from", from).build().toString();
                WebHelper.intent(activity).url(address).title(body.has("fName") ? body.get("fName").getAsString() : null).from(From.WEB).start();
            }
        } catch (RuntimeException e) {
            // not an online document's JSON: nothing to open
        }
    }
}
