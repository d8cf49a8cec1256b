/*
 * Wraps one private SharedPreferences file, named by sharedPreferencesName, with getters and
 * setters for a few fixed keys and for caller-named string keys. Every call looks the file up
 * again from the context. Each setter opens a fresh editor and commits it synchronously, so the
 * value is written before the call returns. Getters return false or an empty string when a key is
 * absent.
 */
package meeting.confcloud.cn.bizaudiosdk.tools

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesTools {
    /**
     * These names are vars, so changing one at runtime sends every later read and write to a
     * different file or key.
     */
    var sharedPreferencesName: String = "setting"
    var isDisablePormtTiem: String = "isDisablePormtTiem"
    var promptText: String = "promptText"
    var isShowLiveStream: String = "showLiveStream"
    var isShowConCurrenceImg: String = "showConCurrenceImg"

    fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    /**
     * Paired with putBoolean; both use the isDisablePormtTiem key.
     */
    fun getBoolean(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(isDisablePormtTiem, false)
    }

    fun getLiveStreamBoolean(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(isShowLiveStream, false)
    }

    fun getisShowConCurrenceImgBoolean(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(isShowConCurrenceImg, false)
    }

    /**
     * Reads the value written by putSeting under promptText.
     */
    fun getString(context: Context): String? {
        return getSharedPreferences(context).getString(promptText, "")
    }

    /**
     * spName is any key in the same file; passing one of the fixed key names shares that key's
     * value.
     */
    fun getMyString(context: Context, spName: String): String? {
        return getSharedPreferences(context).getString(spName, "")
    }

    /**
     * Returns a new editor that the caller must commit or apply itself.
     */
    fun getEditor(context: Context): SharedPreferences.Editor {
        return getSharedPreferences(context).edit()
    }

    fun putLivestreamBoolean(context: Context, bo: Boolean) {
        getEditor(context).putBoolean(isShowLiveStream, bo).commit()
    }

    fun putisShowConCurrenceImgBoolean(context: Context, bo: Boolean) {
        getEditor(context).putBoolean(isShowConCurrenceImg, bo).commit()
    }

    fun putBoolean(context: Context, bo: Boolean) {
        getEditor(context).putBoolean(isDisablePormtTiem, bo).commit()
    }

    fun putSeting(context: Context, text: String) {
        getEditor(context).putString(promptText, text).commit()
    }

    fun putMyString(context: Context, spName: String, text: String) {
        getEditor(context).putString(spName, text).commit()
    }
}
