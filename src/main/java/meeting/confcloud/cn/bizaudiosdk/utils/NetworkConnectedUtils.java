/*
 * Reports whether the device has usable connectivity, choosing how to check by Android API level.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 网络检测工具类
 */

public class NetworkConnectedUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = null;
        boolean isConnected = false;
        conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the active network must report NET_CAPABILITY_VALIDATED, so a network that
        // is connected but not validated counts as offline.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            NetworkCapabilities networkCapabilities=conn.getNetworkCapabilities(conn.getActiveNetwork());
            if (networkCapabilities!=null){
                isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                if(isConnected){
                    return true;
                }
            }
        } else {
            // Before API 23 the check falls back to NetworkInfo and only asks whether the active
            // network is connected.
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
