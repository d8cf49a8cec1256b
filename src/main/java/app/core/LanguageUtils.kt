/*
 * Turns the app's stored language setting into a locale code and uses it to find the matching
 * display name in two parallel string-array resources: one holds names and the other holds locale
 * values.
 */
package app.core

import android.content.Context
import android.text.TextUtils
import com.drarezo.util.LocaleHelper
import com.branoro.connect.R

object LanguageUtils {
    @JvmStatic
    fun getCurrentLanguageValue(context: Context): String {
        val newLanguage0 = mapToLocale(LocaleHelper.getLanguage(context))
        val languages = getLanguageNames(context)
        val values = getLanguageValues(context)
        var valuePosition = 0
        // Both arrays must line up index by index. If no value matches, position 0 is used. If
        // several match, the last one wins.
        for ((index, value) in values.withIndex()) {
            if (TextUtils.equals(value, newLanguage0)) {
                valuePosition = index
            }
        }
        return languages[valuePosition]
    }

    @JvmStatic
    fun getLanguageNames(context: Context): Array<String> {
        return context.resources.getStringArray(R.array.languages)
    }

    @JvmStatic
    fun getLanguageValues(context: Context): Array<String> {
        return context.resources.getStringArray(R.array.languages_value)
    }
    @JvmStatic
    fun mapToLocale(language: String?): String {
        // TextUtils.equals accepts null, so a null language falls through to the last branch. For
        // example, "ja-JP" gives "ja_JP" and "fr" stays "fr".
        return when {
            TextUtils.equals(language, "en") || TextUtils.equals(language, "en-US") -> {
                "en_US"
            }
            TextUtils.equals(language, "zh") || TextUtils.equals(language, "zh-CN") -> {
                "zh_CN"
            }
            TextUtils.equals(language, "ja") || TextUtils.equals(language, "ja-JP") -> {
                "ja_JP"
            }
            else -> {
                //其他语言原样返回，为空时默认 en_US
                language
            }
        }.takeUnless { it.isNullOrEmpty() } ?: "en_US"
    }
}
