/*
 * Encrypts and decrypts app files with keys fetched from the server. init starts two requests that
 * fill in-memory state and preferences: a key bundle with a server-encryption flag, and a flag
 * that turns on local file encryption. resolveFilePath reads that state, so files resolved before
 * the responses arrive are handled as if local encryption were off. The download listeners pass
 * each finished file through resolveFilePath on an IO thread and give back a plain-content path on
 * the main thread. decryptFile and decryptFiles instead fetch the key for the version recorded in
 * an encrypted file.
 */
package com.drarezo

import android.content.Context
import app.core.http.client.HttpClientFactory
import com.google.gson.Gson
import com.drarezo.http.result.Result
import com.drarezo.im.api.MIMClient
import com.drarezo.log.MLog
import com.drarezo.msm.MsmSecretInfo
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.security.MxFileManager
import com.drarezo.security.MxFileResult
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.McPreferences
import com.drarezo.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloadListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Query

object MsmHelper {

    private const val KEY_MSM_PRIVATE_AEKS = "Msm.Private.Aeks"
    private const val KEY_MSM_PRIVATE_VERSION = "Msm.Private.Version"
    private const val KEY_MSM_ENABLE_ENCRYPT = "Msm.Enable.Encrypt.Server.File"
    private const val KEY_MSM_ENABLE_ENCRYPT_LOCAL = "Msm.Enable.Encrypt.Local.File"
    private const val PREFIX_MSM_DECRYPT = "mx_security_decrypted_prefix_"
    private const val PREFIX_MSM_ENCRYPT = "mx_security_encrypted_prefix_"

    /**
     * Both flags start false and are changed only by the subscribe callbacks, which run on the
     * main thread once a response arrives.
     */
    private var localEncryptEnabled = false
    private var serverEncryptEnabled = false
    /**
     * Key bundle from the latest successful fetchSecretKeys; privateAeks and version read through
     * it and fall back to an empty string while it or its nested fields are null.
     */
    private var secretInfo: MsmSecretInfo? = null

    val privateAeks: String
        @JvmStatic
        get() = secretInfo?.msmAppSecret?.privateAeks ?: ""

    val version: String
        @JvmStatic
        get() = secretInfo?.msmAppSecret?.version ?: ""

    /**
     * Retrofit endpoints whose bodies are wrapped in Result; a null version makes Retrofit leave
     * the query parameter out.
     */
    interface MsmClient {
        @GET("/msm/v5/app/secret/key")
        fun secretKey(@Query("version") version: String?): Observable<Result<MsmSecretInfo>>

        @GET("/msm/v5/app/open/encorate/ground")
        fun encorateGround(
            @Query("appKey") appKey: String?
        ): Observable<Result<Boolean>>
    }

    @JvmStatic
    fun init() {
        // Both requests are subscribed at once and neither waits for the other.
        fetchSecretKeys()
        requestEncorateGround()
    }

    @JvmStatic
    fun requestEncorateGround() {
        createMsmClient().encorateGround(MucSdk.appKey())
                .doOnSubscribe {
                    // The stored flag is removed as soon as the request is subscribed, so a failed
                    // or unsuccessful response leaves it unset while the in-memory flag keeps its
                    // previous value.
                    McPreferences.getDefault().remove(KEY_MSM_ENABLE_ENCRYPT_LOCAL)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ secretInfoResult ->
                    if (secretInfoResult.isSuccess) {
                        // A successful result with null data counts as disabled.
                        localEncryptEnabled = secretInfoResult.data ?: false
                        McPreferences.getDefault().putBoolean(KEY_MSM_ENABLE_ENCRYPT_LOCAL, this.localEncryptEnabled)
                    }
                    MLog.i(Gson().toJson(secretInfoResult))
                }) { throwable ->
                    MLog.e(throwable)
                }
    }

    @JvmStatic
    fun fetchSecretKeys() {
        // A null version asks for the current key bundle rather than one tied to a particular
        // file.
        loadSecretInfo(null)
                .doOnSubscribe {
                    // The stored key and server flag are removed up front; the stored version is
                    // not, so it stays after a failed fetch.
                    McPreferences.getDefault().remove(KEY_MSM_PRIVATE_AEKS)
                    McPreferences.getDefault().remove(KEY_MSM_ENABLE_ENCRYPT)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ secretInfoResult: Result<MsmSecretInfo>? ->
                    if (secretInfoResult?.isSuccess == true) {
                        secretInfo = secretInfoResult.data
                        // Only an explicit true turns server encryption on; a null flag or bundle
                        // counts as false.
                        serverEncryptEnabled = (secretInfo?.openEncoreate == true)

                        McPreferences.getDefault().putBoolean(KEY_MSM_ENABLE_ENCRYPT, serverEncryptEnabled)
                        // A null key or version field leaves its preference unset instead of
                        // storing an empty string.
                        secretInfo?.msmAppSecret?.privateAeks?.let {
                            McPreferences.getDefault().putString(KEY_MSM_PRIVATE_AEKS, it)
                        }
                        secretInfo?.msmAppSecret?.version?.let {
                            McPreferences.getDefault().putString(KEY_MSM_PRIVATE_VERSION, it)
                        }
                    }
                    MLog.i("fetch secret keys success: ${secretInfoResult?.isSuccess == true}, version: ${secretInfoResult?.data?.msmAppSecret?.version}")
                }) { throwable ->
                    MLog.e(throwable)
                }
    }

    /**
     * Listener whose completion resolves the finished task's path through resolveFilePath and
     * passes the result to onCompleted; a failure while resolving is sent to error, which does
     * nothing unless a subclass overrides it.
     */
    open class FileListener : FileDownloadLargeFileListener() {
        override fun completed(task: BaseDownloadTask) {
            // Resolving runs on the IO scheduler because it may encrypt or decrypt the whole file;
            // the callback is then moved back to the main thread.
            Observable.fromCallable {
                val targetFilePath = task.targetFilePath
                return@fromCallable resolveFilePath(targetFilePath)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ path ->
                        onCompleted(path)
                    }) { throwable ->
                        error(task, throwable)
                    }
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
        }

        override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
        }

        override fun warn(task: BaseDownloadTask) {
        }

        open fun onCompleted(path: String) {
        }
    }

    /**
     * Behaves like FileListener on the FileDownloadListener base, whose progress callbacks report
     * byte counts as Int instead of Long.
     */
    open class FileListenerTwo : FileDownloadListener() {
        override fun completed(task: BaseDownloadTask) {
            Observable.fromCallable {
                val targetFilePath = task.targetFilePath
                return@fromCallable resolveFilePath(targetFilePath)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ path ->
                        onCompleted(path)
                    }) { throwable ->
                        error(task, throwable)
                    }
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
        }

        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        }

        override fun warn(task: BaseDownloadTask) {
        }

        open fun onCompleted(path: String) {
        }
    }

    /**
     * Returns a path whose content is plain, chosen by the local flag and whether the file is
     * already encrypted. With the flag off and a plain file it returns the path unchanged. With
     * the flag off and an encrypted file it decrypts to a prefixed sibling. With the flag on it
     * encrypts the file in place under its own name.
     */
    @JvmStatic
    fun resolveFilePath(targetFilePath: String): String {
        val originFile = File(targetFilePath)

        val isEncrypted = MxFileManager.isEncryptedFile(MucSdk.getInstance().context, originFile.path)
        // Flag off and file plain: nothing to convert.
        if (!isLocalEncryptEnabled() && !isEncrypted) {
            return originFile.path
        }

        val decryptedFile = File(originFile.parent, PREFIX_MSM_DECRYPT + originFile.name)
        // Flag off but file already encrypted: a plain copy is written beside it and its path
        // returned, and the encrypted original stays in place.
        if (!isLocalEncryptEnabled() && isEncrypted) {
            val decryptResult = runDecrypt(originFile, decryptedFile)
            return if (decryptResult.code == MxFileResult.Code.SUCCESS) decryptedFile.path else targetFilePath
        }

        val encryptedFile = File(originFile.parent, PREFIX_MSM_ENCRYPT + originFile.name)
        return if (isLocalEncryptEnabled()) {
            val result = runEncrypt(originFile, encryptedFile)
            MLog.i("encrypt result : $result")
            // Example with the flag on: /d/a.jpg is encrypted to
            // /d/mx_security_encrypted_prefix_a.jpg. After the two renames /d/a.jpg holds
            // ciphertext, and /d/mx_security_decrypted_prefix_a.jpg, which is returned, holds the
            // plain content.
            when (result.code) {
                MxFileResult.Code.SUCCESS -> {
                    // the plain copy moves to the decrypted name, the encrypted copy takes the original name
                    originFile.renameTo(decryptedFile)
                    encryptedFile.renameTo(originFile)
                    return decryptedFile.path
                }
                // The file was already encrypted, so it is decrypted to the prefixed sibling
                // instead and the original is left as it is.
                MxFileResult.Code.IS_ENCRYPTED_FILE -> {
                    val decryptResult = runDecrypt(originFile, decryptedFile)
                    return if (decryptResult.code == MxFileResult.Code.SUCCESS) decryptedFile.path else targetFilePath
                }
                else -> {
                    // Any other result code falls back to the untouched original path.
                    targetFilePath
                }
            }
        } else {
            targetFilePath
        }
    }

    /**
     * Decrypts one file to outputPath using the key for the version recorded in that file. A file
     * with no recorded version is treated as plain: its own path is emitted and no request is
     * made. No scheduler is set, so the key request and the decryption run on whichever thread
     * subscribes.
     */
    @JvmStatic
    fun decryptFile(context: Context, path: String, outputPath: String): Observable<String> {
        return Observable.just(path)
                .flatMap { targetPath ->
                    val version = MxFileManager.findEncryptedVersion(context, targetPath)
                    if (version.isNullOrEmpty()) return@flatMap Observable.just(targetPath)
                    loadSecretInfo(version).map { secretInfoResult ->
                        if (!secretInfoResult.isSuccess) {
                            // An unsuccessful key response shows a short toast before the key is
                            // read from its data.
                            ToastUtils.showShort(context, "获取秘钥失败")
                        }
                        secretInfoResult.data.msmAppSecret?.privateAeks
                    }.map { aeks ->
                        decryptLocalFile(context, targetPath, outputPath, aeks!!, version)
                    }
                }
    }

    /**
     * Pairs each path with the output path at the same index, so outputPaths must be at least as
     * long as paths. zip emits a single list in input order once every file has emitted, and an
     * error from any file ends the whole result. An empty paths list completes without emitting.
     */
    @JvmStatic
    fun decryptFiles(context: Context, paths: List<String>, outputPaths: List<String>): Observable<List<String>> {
        val observableList = mutableListOf<Observable<String>>()
        paths.forEachIndexed { index, path ->
            observableList += decryptFile(context, path, outputPaths[index])
        }
        return Observable.zip(observableList) { result ->
            return@zip result.map { path ->
                path as String
            }
        }
    }

    @JvmStatic
    fun isServerEncryptEnabled(): Boolean {
        return this.serverEncryptEnabled
    }

    @JvmStatic
    fun isLocalEncryptEnabled(): Boolean {
        return this.localEncryptEnabled
    }

    /**
     * Builds a new Retrofit client and OkHttp builder on every call, each with MucRestInterceptor
     * added.
     */
    private fun createMsmClient(): MsmClient {
        return HttpClientFactory.Builder()
                .baseUrl(BuildConfigHelper.baseHost())
                .client(createHttpClientBuilder())
                .create(MsmClient::class.java)
    }

    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(MucRestInterceptor())
        return builder
    }

    /**
     * Returns a cold Observable: the request is sent only when it is subscribed, on the
     * subscriber's thread unless a scheduler is set.
     */
    @JvmStatic
    fun loadSecretInfo(version: String?): Observable<Result<MsmSecretInfo>> {
        return createMsmClient().secretKey(version)
    }

    /**
     * Uses the key and version passed in rather than the cached bundle; returns outputPath only on
     * SUCCESS and the input path for any other code.
     */
    @JvmStatic
    fun decryptLocalFile(context: Context, path: String, outputPath: String, aeks: String, version: String): String {
        val decryptResult = MxFileManager.fileBuilder()
                .context(context)
                .aeks(aeks)
                .inputPath(path)
                .outputPath(outputPath)
                .appKey(MucSdk.appKey())
                .version(version)
                .accessToken(MucSdk.accessToken())
                .decrypt()
        return if (decryptResult.code == MxFileResult.Code.SUCCESS) outputPath else path
    }

    /**
     * Encrypts with the cached key and version through the privateAeks and version getters, and
     * takes the app key from MIMClient rather than MucSdk.
     */
    private fun runEncrypt(originFile: File, encryptedFile: File): MxFileResult {
        return MxFileManager.fileBuilder()
                .context(MucSdk.getInstance().context)
                .aeks(privateAeks)
                .inputPath(originFile.path)
                .outputPath(encryptedFile.path)
                .appKey(MIMClient.getAppKey())
                .version(version)
                .accessToken(MucSdk.accessToken())
                .encrypt()
    }

    /**
     * Decrypts with the cached key, but reads the version straight from secretInfo, so it passes
     * null rather than an empty string when no bundle is cached.
     */
    private fun runDecrypt(originFile: File, decryptedFile: File): MxFileResult {
        return MxFileManager.fileBuilder()
                .context(MucSdk.getInstance().context)
                .aeks(privateAeks)
                .inputPath(originFile.path)
                .outputPath(decryptedFile.path)
                .appKey(MIMClient.getAppKey())
                .version(secretInfo?.msmAppSecret?.version)
                .accessToken(MucSdk.accessToken())
                .decrypt()
    }
}
