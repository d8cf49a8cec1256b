package com.drarezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user chose for the app ("en_US", "zh_CN", "ja_JP", ...): kept in the app's
 * preferences and applied to the app's resources; without a choice, the device's language.
 */
public final class LocaleHelper {
    private static final String PREFS = "locale_helper";
    private static final String KEY_LANGUAGE = "language";

    private LocaleHelper() {
    }

    /** Stores the chosen language and applies it to the app's resources at once. */
    public static void setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
        wrap(context.getApplicationContext());
    }

    /** The chosen language, or the device's ("en_US" form) when none was chosen. */
    public static String getLanguage(Context context) {
        String language = prefs(context).getString(KEY_LANGUAGE, null);
        return TextUtils.isEmpty(language) ? Locale.getDefault().toString() : language;
    }

    public static Locale getLocale(Context context) {
        String[] parts = getLanguage(context).split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Applies the chosen language to the context's resources (screens call it when they attach
     * their base context) and returns a context that carries it.
     */
    @SuppressWarnings("deprecation")
    public static Context wrap(Context context) {
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
