/*
 * Exposes the SDK's login data to other callers only through the ContentProvider call() channel;
 * getType returns null and insert, query, update and delete throw. The companion side builds the
 * provider URI, sends one of three method names through the ContentResolver and reads the reply
 * Bundle with the same key the provider used. Class loaders are set on both ends so the Parcelable
 * models can be read back.
 */
package com.drarezo.muc.api

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.drarezo.log.MLog
import com.drarezo.muc.api.model.UserDetail
import com.drarezo.muc.api.model.UserInfo

class MucContentProvider: ContentProvider() {

    @JvmField
    var mUri: Uri? = null


    /**
     * Reads the authority declared for this provider from the package manager; a missing provider
     * or any other exception is logged and gives null.
     */
    private fun queryAuthority(context: Context): String? {
        try {
            val cn = ComponentName(context, MucContentProvider::class.java.name)
            val pm = context.packageManager
            if (pm != null) {
                val pi = pm.getProviderInfo(cn, 0)
                return pi.authority
            }
        } catch (e: Exception) {
            MLog.e(e)
        }

        return null
    }

    override fun onCreate(): Boolean {
        MLog.i("AppBrandContentProvider onCreate")
        // Without a context, or when no authority is found, onCreate reports false; mUri is only
        // set the first time, so a value already assigned is kept.
        return context?.let {
            val auth = queryAuthority(it)
            if (auth != null) {
                if (mUri == null) {
                    mUri = Uri.parse("content://$auth")
                }
                return true
            }
            return false
        } ?: false
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not implement in Muc")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        throw UnsupportedOperationException("Not implement in Muc")
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Gives the incoming Bundle this class's loader so any Parcelables it carries can be
        // unmarshalled here.
        extras?.classLoader = MucContentProvider::class.java.classLoader
        return when (method) {
            // Reply keys are simple class names, for example "UserInfo", and the companion getters
            // read them back the same way, so renaming a model class changes both sides together.
            METHOD_GET_USER_INFO -> Bundle().also { it.putParcelable(UserInfo::class.java.simpleName, MucSdk.getInstance().loginInfo.userInfo) }
            METHOD_GET_USER_DETAIL -> Bundle().also { it.putParcelable(UserDetail::class.java.simpleName, MucSdk.getInstance().userInfo) }
            METHOD_GET_APPKEY -> Bundle().also { it.putString("appkey", MucSdk.getInstance().option.appKey) }
            else -> super.call(method, arg, extras)
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in Muc")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in Muc")
    }

    companion object {
        const val METHOD_GET_USER_INFO = "getUserInfo"
        const val METHOD_GET_USER_DETAIL = "getUserDetail"
        const val METHOD_GET_APPKEY = "getAppkey"

        /**
         * Every failure, including a provider that throws or can't be reached, is logged and
         * turned into null, so the public getters return null instead of throwing. The reply
         * Bundle gets UserInfo's class loader before any getParcelable on it.
         */
        private fun call(context: Context, method: String, arg: String? = null, extras: Bundle? = null): Bundle? {
            return try {
                context.contentResolver.call(contentUri(context), method, arg, extras)?.apply {
                    classLoader = UserInfo::class.java.classLoader
                }
            } catch (e: Throwable) {
                MLog.e(e)
                null
            }
        }

        /**
         * Prefers the declared authority; if the lookup throws or there is no package manager, it
         * falls back to the package name and the full class name joined by a dot.
         */
        fun contentUri(context: Context): Uri {
            try {
                val cn = ComponentName(context, MucContentProvider::class.java.name)
                val pm = context.packageManager
                if (pm != null) {
                    val pi = pm.getProviderInfo(cn, 0)
                    return Uri.parse("content://" + pi.authority)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return Uri.parse("content://" + context.packageName + "." + MucContentProvider::class.java.name)
        }

        /**
         * Returns null when the call fails or the reply has no "appkey" entry.
         */
        fun getAppkey(context: Context): String? {
            val bundle = call(context, METHOD_GET_APPKEY)
            return bundle?.getString("appkey")
        }

        fun getUserDetail(context: Context): UserDetail? {
            val bundle = call(context, METHOD_GET_USER_DETAIL)
            // The key must match the simpleName the provider used when filling the Bundle.
            return if (bundle != null) bundle.getParcelable(UserDetail::class.java.simpleName) else null
        }

        fun getUserInfo(context: Context): UserInfo? {
            val bundle = call(context, METHOD_GET_USER_INFO)
            return if (bundle != null) bundle.getParcelable(UserInfo::class.java.simpleName) else null
        }
    }
}
