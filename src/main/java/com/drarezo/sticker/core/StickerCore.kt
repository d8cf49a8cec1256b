/*
 * Keeps the signed-in user's sticker packages in LiveData: refresh loads the server list on an IO
 * thread, and publish marks each package the user added, from a per-user id set in
 * SharedPreferences, and posts both the full and the added lists. setAdded edits that set and
 * republishes. init builds a fresh instance, replacing any earlier one, and refreshes; getInstance
 * throws until init and again after destroy.
 */
package com.drarezo.sticker.core

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.sticker.model.StickerChangeLiveData
import com.drarezo.sticker.model.StickerPackage
import com.drarezo.util.BuildConfigHelper
import app.core.http.client.HttpClientFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.http.GET

/**
 * The signed-in user's stickers: the packages of the sticker server and the ones the user added
 * (kept per user on the device). init starts it for the user; destroy ends it at sign-out.
 */
class StickerCore private constructor(private val context: Context) {

    private interface StickerClient {
        @GET("packages")
        fun packages(): Observable<Result<List<StickerPackage>>>
    }

    /**
     * Start empty so observers get a list before the first load.
     */
    val availablePackages = MutableLiveData<List<StickerPackage>>(emptyList())
    val installedPackages = MutableLiveData<List<StickerPackage>>(emptyList())
    val stickerChanges = StickerChangeLiveData()
    /**
     * The file name takes the uid when the instance is built, so it stays bound to that user.
     */
    private val preferences = context.getSharedPreferences("stickers_" + MucSdk.uid(), Context.MODE_PRIVATE)

    /** Loads the server's packages (and marks the user's). */
    fun refresh() {
        // A new client per call; the result arrives on the IO thread, hence postValue, and a
        // failed call is only logged, keeping the last lists.
        HttpClientFactory.Builder()
                .baseUrl(BuildConfigHelper.baseHost() + "sticker/v5/app/")
                .client(OkHttpClient.Builder().addInterceptor(MucRestInterceptor()))
                .create(StickerClient::class.java)
                .packages()
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result.isSuccess) publish(result.data ?: emptyList())
                }, { MLog.e(it) })
    }

    private fun publish(packages: List<StickerPackage>) {
        val added = preferences.getStringSet("added", emptySet()) ?: emptySet()
        // E.g. added set {a} and packages a, b: a is marked, b unmarked, and installed is [a].
        packages.forEach { it.isUserAdd = added.contains(it.id) }
        availablePackages.postValue(packages)
        installedPackages.postValue(packages.filter { it.isUserAdd })
    }

    /** Adds the package to the user's stickers (added true) or takes it out. */
    fun setAdded(pkg: StickerPackage, added: Boolean) {
        // Copied because the set SharedPreferences returns must not be changed in place.
        val ids = (preferences.getStringSet("added", emptySet()) ?: emptySet()).toMutableSet()
        if (added) ids.add(pkg.id) else ids.remove(pkg.id)
        preferences.edit().putStringSet("added", ids).apply()
        publish(availablePackages.value ?: emptyList())
        stickerChanges.changed(pkg)
    }

    fun destroy() {
        instance = null
    }

    companion object {
        @Volatile
        private var instance: StickerCore? = null

        @JvmStatic
        fun init(context: Context): StickerCore = StickerCore(context.applicationContext).also {
            instance = it
            it.refresh()
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): StickerCore = instance ?: throw IllegalStateException("StickerCore is not initialized")
    }
}
