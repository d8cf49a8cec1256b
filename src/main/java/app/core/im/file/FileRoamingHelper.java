package app.core.im.file;

import android.app.Activity;
import android.content.Intent;

import com.drarezo.lenovo.utils.LenovoHelper;
import com.drarezo.session.roaming.RoamingFileActivity;

/**
 * The files of a chat kept on the server (file roaming), offered when the server gives the net
 * disk (LenovoHelper.hasNetDisk): they are listed by RoamingFileActivity, for the chat (sid) with
 * toId, under the chat's name, of the chat's app (appKey) and kind ("group-file", "single-file").
 */
public final class FileRoamingHelper {
    private FileRoamingHelper() {
    }

    public static boolean isSupported() {
        return LenovoHelper.INSTANCE.hasNetDisk();
    }

    public static void openFiles(Activity activity, String sid, String toId, String name, String appKey, String kind) {
        activity.startActivity(new Intent(activity, RoamingFileActivity.class)
                .putExtra("sid", sid)
                .putExtra("toId", toId)
                .putExtra("extra_name", name)
                .putExtra("appKey", appKey)
                .putExtra("kind", kind));
    }
}
