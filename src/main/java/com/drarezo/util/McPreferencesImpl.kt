/*
 * Implements McPreferences by forwarding every read and write to a single MMKV store opened at
 * construction. The store uses the built-in encryption key unless another key is given. The object
 * acts as its own editor.
 */
package com.drarezo.util

import android.content.SharedPreferences
import android.os.Parcelable

import com.tencent.mmkv.MMKV

class McPreferencesImpl(mmapID: String?, val mode: Int, cryptKey: String? = MMKV_CRYPT_KEY) : McPreferences {
    val mmkv: MMKV

    init {
        // A null or empty ID opens MMKV's default store, and any other ID opens the store with
        // that name; both use the given mode and key.
        mmkv = if (mmapID.isNullOrEmpty()) MMKV.defaultMMKV(mode, cryptKey)!! else MMKV.mmkvWithID(mmapID, mode, cryptKey)!!
    }

    companion object {
        private const val IMPORT_FLAG = "importFlag"
        private const val MMKV_CRYPT_KEY = "drarezo"
    }

    override fun allKeys(): Array<String>? {
        return mmkv.allKeys()
    }

    override fun cryptKey(): String? {
        return mmkv.cryptKey()
    }

    override fun resetCryptKeyToDefault() {
        // This always uses the built-in key, whatever key the store was opened with.
        mmkv.checkReSetCryptKey(MMKV_CRYPT_KEY)
    }
    override fun size(): Long {
        return mmkv.count()
    }

    override fun <T : Parcelable?> getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // The flag lives in the same store, so each store imports at most once. After the copy,
        // the source preferences are cleared with a synchronous commit. The flag is written last,
        // so a failure before that point lets the import run again.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            mmkv.importFromSharedPreferences(preferences)
            preferences.edit().clear().commit()
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }

    override fun getAll(): Map<String, Any?> {
        return mmkv.all
    }

    override fun getString(key: String?, defValue: String?): String? {
        return mmkv.getString(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun edit(): McPreferences {
        // Returning itself means each put reaches MMKV immediately instead of being staged for
        // commit.
        return this
    }

    override fun commit(): Boolean {
        return mmkv.commit()
    }

    override fun contains(key: String?): Boolean {
        return mmkv.contains(key)
    }

    override fun clear(): McPreferences {
        // Clearing also removes the import flag, so a later importFromSharedPreferences call will
        // run again.
        mmkv.clear()
        return this
    }

    override fun putBoolean(key: String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value);
        return this
    }

    override fun putFloat(key: String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun remove(key: String?): McPreferences {
        mmkv.remove(key);
        return this
    }

    override fun putLong(key: String?, value: Long): McPreferences {
        mmkv.putLong(key, value);
        return this
    }

    override fun putInt(key: String?, value: Int): McPreferences {
        mmkv.putInt(key, value);
        return this
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun putString(key: String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun putParcelable(key: String, value: Parcelable): McPreferences {
        // The value is stored through MMKV's encode and can be read back with getParcelable using
        // the same class.
        mmkv.encode(key, value)
        return this
    }
}
