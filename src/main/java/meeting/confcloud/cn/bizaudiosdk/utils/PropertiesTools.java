/*
 * Loads a properties file from the app's assets into one shared static Properties object, then
 * returns values by key after passing them through BuildConfigHelper.resolve. getPropertiesIns
 * must run before getStringValue; otherwise every lookup throws.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.content.Context;

import com.drarezo.util.BuildConfigHelper;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesTools {
    public static Properties properties = new Properties();
    public static void getPropertiesIns(Context context, String path) {
        if (context == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            // load adds to the entries already present, so loading a second file merges the keys
            // and later values replace earlier ones. Read errors are only printed.
            properties.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String getStringValue(String key) throws Exception {
        if (properties != null && properties.containsKey(key))
            return BuildConfigHelper.resolve(properties.get(key).toString());
        else {
            throw new Exception("Can`t get specified key");
        }
    }
}
