/*
 * Passes each message straight to android.util.Log at info level.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.util.Log;

/** The SDK's log. */
public class LogutilGeorge {
    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }
}
