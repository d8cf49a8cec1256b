package app.core.im.helper;

import android.app.Activity;
import android.net.Uri;

import com.branoro.commonui.util.WebHelper;
import com.drarezo.lenovo.utils.LenovoHelper;
import com.drarezo.util.BuildConfigHelper;

/**
 * A group's file space in the file module (the net disk), when the server turned it on.
 */
public final class GroupFileHelper {
    private GroupFileHelper() {
    }

    public static boolean isFileModuleEnabled() {
        return LenovoHelper.hasNetDisk();
    }

    /** Opens the file module's page of the group (its web page on the app's server). */
    public static void openGroupFiles(Activity activity, String sid, String groupId, String name, String appKey, String tag) {
        String url = Uri.parse(BuildConfigHelper.baseHost()).buildUpon()
                .appendEncodedPath("file/group")
                .appendQueryParameter("sid", sid)
                .appendQueryParameter("groupId", groupId)
                .appendQueryParameter("name", name)
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("tag", tag)
                .build().toString();
        WebHelper.intent(activity).url(url).start();
    }
}
