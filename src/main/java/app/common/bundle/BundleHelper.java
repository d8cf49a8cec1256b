/*
 * Static hook taking a key and a Bundle; its body does nothing.
 */
package app.common.bundle;

import android.os.Bundle;

public class BundleHelper {

    public static void openWithBundle(String key, Bundle bundle){
    }
}
