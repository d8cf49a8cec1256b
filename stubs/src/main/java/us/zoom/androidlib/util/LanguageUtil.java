// Stand-in for the Zoom SDK's helper library (us.zoom.androidlib), which is not served: the one
// member the meeting code calls.
package us.zoom.androidlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The language of the meeting screens. */
public class LanguageUtil {
    public static void setAppLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
