/*
 * Stores and reads single values through a content provider whose authority is the app's package
 * name followed by McLifecycleProvider's simple class name. Each put wraps one key in a fresh
 * Bundle and sends it with the "save" method. Each get asks for the whole Bundle with "restore"
 * and reads one key from it. The class is a lazily built singleton and keeps no state of its own,
 * so what persists and where depends on the provider.
 */
package com.drarezo.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.drarezo.lifecycle.McLifecycleProvider

class ProcessMemoryCache private constructor() {
    companion object {
        @JvmStatic
        val instance : ProcessMemoryCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ProcessMemoryCache() }
    }

    private fun call(context: Context, extras: Bundle) {
        // Only the single-key Bundle built by the caller is sent, so each put carries exactly one
        // entry.
        val uri = Uri.parse("content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}")
        context.contentResolver.call(uri, "save", null, extras)
    }

    private fun getCache(context: Context) : Bundle? {
        val uri = Uri.parse("content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}")
        // Fetched anew on every get, so reading two keys costs two provider calls.
        return context.contentResolver.call(uri, "restore",null, null)
    }

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        // defValue applies when the provider returns null or when the Bundle that comes back lacks
        // the key, here and in getInt, getLong and getFloat.
        return getCache(context)?.getBoolean(key, defValue) ?: defValue
    }

    fun getBundle(context: Context, key: String?): Bundle {
        // As with the primitive getters, an absent key also reaches the fallback, because getBundle
        // returns null for it.
        return getCache(context)?.getBundle(key) ?: Bundle.EMPTY

    }

    fun getFloat(context: Context, key: String?, defValue: Float): Float {
        return getCache(context)?.getFloat(key, defValue) ?: defValue
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        return getCache(context)?.getInt(key, defValue) ?: defValue
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        return getCache(context)?.getLong(key, defValue) ?: defValue
    }

    fun <T : Parcelable> getParcelable(context: Context, key: String?, defValue: T?): T? {
        return getCache(context)?.getParcelable<T>(key) ?: defValue
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        return getCache(context)?.getString(key) ?: defValue
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        call(context, Bundle().apply { putBoolean(key, value) })
    }

    fun putBundle(context: Context, key: String?, bundle: Bundle) {
        call(context, Bundle().apply { putBundle(key, bundle) })
    }

    fun putFloat(context: Context, key: String?, value: Float) {
        call(context, Bundle().apply { putFloat(key, value) })
    }

    fun putInt(context: Context, key: String?, value: Int) {
        call(context, Bundle().apply { putInt(key, value) })
    }

    fun putLong(context: Context, key: String?, value: Long) {
        call(context, Bundle().apply { putLong(key, value) })
    }

    fun putParcelable(context: Context, key: String?, value: Parcelable?) {
        call(context, Bundle().apply { putParcelable(key, value) })
    }

    fun putString(context: Context, key: String?, value: String?) {
        call(context, Bundle().apply { putString(key, value) })
    }
}
