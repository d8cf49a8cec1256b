/*
 * Provides SharedPreferences and its Editor as one MMKV-backed object. Each put method returns
 * that same object, so calls can be chained. It also exposes MMKV extras: key listing, access to
 * the encryption key, Parcelable values and a one-time import. The companion initialises MMKV when
 * needed and builds instances, and init must run before any store is opened.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils

import com.tencent.mmkv.MMKV

interface McPreferences : SharedPreferences, SharedPreferences.Editor {
    fun allKeys(): Array<String>?

    fun cryptKey(): String?

    override fun apply() {
        // apply is routed through commit, so this interface has no separate deferred write path.
        commit()
    }

    fun resetCryptKeyToDefault()

    fun size():Long

    override fun clear(): McPreferences

    override fun putBoolean(key: String?, value: Boolean): McPreferences

    override fun putFloat(key: String?, value: Float): McPreferences

    override fun remove(key: String?): McPreferences

    override fun putLong(key: String?, value: Long): McPreferences

    override fun putInt(key: String?, value: Int): McPreferences

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences

    override fun putString(key: String?, value: String?): McPreferences

    fun putParcelable(key: String, value: Parcelable): McPreferences

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }

    fun <T : Parcelable?> getParcelable(key: String, tClass: Class<T>): T?

    fun importFromSharedPreferences(preferences: SharedPreferences)

    companion object {
        // Mode values are passed straight to MMKV and are also used as cache-key prefixes by
        // MMKVExtension.
        const val SINGLE_PROCESS_MODE = 0x1

        const val MULTI_PROCESS_MODE = 0x2

        /**
         * MMKV尚未初始化时进行初始化
         * @param context android context
         */
        @JvmStatic
        fun init(context: Context) {
            val root = MMKV.getRootDir()
            // Initialises only when MMKV reports no root directory, so repeated calls do nothing
            // more.
            if (TextUtils.isEmpty(root)) MMKV.initialize(context)
        }
        @JvmStatic
        fun getRootDir(): String? {
            return MMKV.getRootDir()
        }
        @JvmStatic
        @Deprecated(message = "Custom cryptKey is deprecated", replaceWith = ReplaceWith(expression = "McPreferences.newInstance(mmapID, mode)", imports = arrayOf("com.drarezo.util.McPreferences.Companion")))
        // Unlike the two-argument overload, this one passes the given key through and defaults to
        // null instead of the built-in key.
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE, cryptKey: String? = null): McPreferences {
            return McPreferencesImpl(mmapID, mode, cryptKey)
        }
        @JvmStatic
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE): McPreferences {
            return McPreferencesImpl(mmapID, mode)
        }
        @JvmStatic
        fun getDefault(): McPreferences {
            return McPreferencesImpl(null, SINGLE_PROCESS_MODE)
        }
    }
}
