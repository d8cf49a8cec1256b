package app.core.prefs;

import android.content.SharedPreferences;

import com.drarezo.util.MMKVExtension;

/**
 * The app's default preferences. They are the default MMKV store, so a value written through
 * editor() is the one MMKVExtension.defaultMMKV() reads back.
 */
public final class AppPreferences {

    private AppPreferences() {
    }

    public static SharedPreferences.Editor editor() {
        return MMKVExtension.defaultMMKV().edit();
    }
}
