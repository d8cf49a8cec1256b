/*
 * Singleton over the native file crypto entry points. The public wrappers first check
 * MxManager.aboveLollipop() and otherwise return a fallback: an UNSUPPORTED_ANDROID_SDK result,
 * false or "". encryptFile and decryptFile prepare the output path before the native call and wrap
 * its int code in MxFileResult. record() tracks opened files as a string set in the shared
 * preferences, and clear() later walks that set to remove decrypted copies.
 */
package com.drarezo.security

import android.content.Context
import android.os.Looper
import android.widget.Toast
import java.io.File
import java.util.concurrent.Executors

/**
 *
 * 名称  :  文件加解密manager
 *
 */
object MxFileManager : BaseNative() {
    const val MSM_ENABLE_ENCRYPT_SERVER_FILE = "Msm.Enable.Encrypt.Server.File"
    const val MSM_ENABLE_ENCRYPT_LOCAL_FILE = "Msm.Enable.Encrypt.Local.File"
    const val MSM_PRIVATE_AEKS = "Msm.Private.Aeks"
    const val MSM_PRIVATE_VERSION = "Msm.Private.Version"
    const val MX_SECURITY_FILES = "MxFiles"
    const val MX_FILE_OPEN_RECORD = "mx_file_open_record"
    const val MX_ENCRYPTED_PREFIX = "mx_security_encrypted_prefix_"
    const val MX_DECRYPTED_PREFIX = "mx_security_decrypted_prefix_"

    /**
     * 清除缓存文件
     * @param context
     */
    @JvmStatic
    fun clear(context: Context) {
        // Runs on a new single-thread executor so the recursive scans stay off the caller's
        // thread; clear() returns before deletion finishes.
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.execute {
            val preference = getPreference(context)
            // Only recorded files whose name starts with MX_DECRYPTED_PREFIX are deleted, yet the
            // whole record is dropped, including paths that were kept.
            preference.getStringSet(MX_FILE_OPEN_RECORD, mutableSetOf())?.toList()
                    ?.forEach { deleteFile(context, File(it)) }
            preference.edit().remove(MX_FILE_OPEN_RECORD).apply()
            // Each app directory is scanned recursively with the same prefix filter, so other
            // files in it stay in place.
            deleteFile(context, context.filesDir)
            context.getExternalFilesDir("")?.let { deleteFile(context, it) }
            deleteFile(context, context.cacheDir)
            deleteFile(context, context.filesDir)
        }
        executor.shutdown()
    }

    @JvmStatic
    external fun isEncrypted(context: Context, path: String?): Boolean

    @JvmStatic
    external fun encrypt(context: Context, aeks: String, inputPath: String, outputPath: String, appKey: String, version: String, accessToken: String): Int

    @JvmStatic
    external fun decrypt(context: Context, aeks: String, inputPath: String, outputPath: String, appKey: String, version: String, accessToken: String): Int

    @JvmStatic
    external fun findEncryptedVersion(context: Context, path: String?): String?

    @JvmStatic
    internal fun decryptFile(context: Context, aeks: String, inputPath: String, outputPath: String, appKey: String, version: String, accessToken: String): MxFileResult {
        if (!MxManager.aboveLollipop()) {
            return MxFileResult(MxFileResult.Code.UNSUPPORTED_ANDROID_SDK, inputPath, outputPath, "")
        }
        // Creates missing parent folders and removes an existing output file before decrypting;
        // any exception here is swallowed and the native call still runs.
        try {
            val output = File(outputPath)
            val out = output.parentFile
            if (out != null && !out.exists()) {
                out.mkdirs()
            }
            if (output.exists() && output.isFile) {
                output.delete()
            }
        } catch (ignore: Throwable) {
        }
        val ret = decrypt(context, aeks, inputPath, outputPath, appKey, version, accessToken)
        val code = MxFileResult.getCode(ret)
        // The output goes in decryptedPath and encryptedPath stays empty; for example, a native
        // return of -1 yields NOT_DECRYPTED_FILE.
        return MxFileResult(code, inputPath, "", outputPath)
    }

    /**
     * Recurses into a directory's children first, then deletes f only if its name starts with
     * MX_DECRYPTED_PREFIX; an exception for one entry is swallowed there, so the walk goes on.
     */
    private fun deleteFile(context: Context, f: File?) {
        if (f == null) {
            return
        }
        try {
            if (f.exists() && f.isDirectory) {
                f.listFiles()?.forEach { deleteFile(context, it) }
            }
            if (f.name.startsWith(MX_DECRYPTED_PREFIX)) {
                f.delete()
            }
        } catch (ignore: Throwable) {
        }
    }

    @JvmStatic
    internal fun encryptFile(context: Context, aeks: String, inputPath: String, outputPath: String, appKey: String, version: String, accessToken: String): MxFileResult {
        if (!MxManager.aboveLollipop()) {
            return MxFileResult(MxFileResult.Code.UNSUPPORTED_ANDROID_SDK, inputPath, outputPath, "")
        }
        try {
            val output = File(outputPath)
            if (output.exists() && output.isFile) {
                output.delete()
            }
        } catch (ignore: Throwable) {
        }
        // Unlike the stale-file removal above, folder creation is outside the try, so an exception
        // from mkdirs reaches the caller.
        val output = File(outputPath)
        val out = output.parentFile
        if (out != null && !out.exists()) {
            out.mkdirs()
        }
        val ret = encrypt(context, aeks, inputPath, outputPath, appKey, version, accessToken)
        // The new file goes in encryptedPath and decryptedPath stays empty.
        return MxFileResult(MxFileResult.getCode(ret), inputPath, outputPath, "")
    }

    @JvmStatic
    fun fileBuilder(): MxFileBuilder {
        return MxFileBuilder()
    }

    @JvmStatic
    fun findEncryptedFileVersion(context: Context, path: String?): String? {
        // Looper.prepare() lets the Toast be built on a thread without a looper; on a thread that
        // already has one, it throws and the catch skips the toast.
        if (!MxManager.aboveLollipop()) {
            try {
                Looper.prepare()
                Toast.makeText(context, "暂不支持5.1及以下版本的文件加解密操作", Toast.LENGTH_SHORT).show()
            } catch (ignore: Throwable) {
            }
            return ""
        }
        return findEncryptedVersion(context, path)
    }

    @JvmStatic
    fun getDir(context: Context): String {
        // Defaults to filesDir/MX_SECURITY_FILES; for two specific package names, the external
        // files directory is used when it is available.
        var absolutePath = context.filesDir.path + File.separator + MX_SECURITY_FILES
        if (context.packageName == "com.example.mission.test5" || context.packageName == "com.drarezo.security.demo") {
            context.getExternalFilesDir(MX_SECURITY_FILES)?.path?.let {
                absolutePath = it
            }
        }
        return absolutePath
    }

    @JvmStatic
    fun isEncryptedFile(context: Context, path: String?): Boolean {
        if (!MxManager.aboveLollipop()) {
            try {
                Looper.prepare()
                Toast.makeText(context, "暂不支持5.1及以下版本的文件加解密操作", Toast.LENGTH_SHORT).show()
            } catch (ignore: Throwable) {
            }
            return false
        }
        return isEncrypted(context, path)
    }

    @JvmStatic
    fun record(context: Context, path: String) {
        val preference = getPreference(context)
        // Copies the set because a set returned by getStringSet must not be modified in place;
        // adding a path that is already present changes nothing.
        val stringSet = preference.getStringSet(MX_FILE_OPEN_RECORD, mutableSetOf())?.toMutableSet()
        stringSet?.let {
            if (!it.contains(path)) {
                it.add(path)
            }
            preference.edit().putStringSet(MX_FILE_OPEN_RECORD, it).apply()
        }
    }
}
