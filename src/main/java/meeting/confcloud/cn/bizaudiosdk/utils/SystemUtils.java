package meeting.confcloud.cn.bizaudiosdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's own data. */
public class SystemUtils {
    /** The app's versionName, "" when it has none. */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
