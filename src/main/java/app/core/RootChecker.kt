/*
 * Decides whether the device looks rooted and, if it does, shuts the app down after wiping its
 * data. isRooted is the entry point: it exempts a fixed set of device ids, then runs the private
 * checks in turn and stops at the first positive one. exitIfRooted uses isRooted for an Activity,
 * finishing the other activities and showing a blocking dialog whose button calls clearAppData.
 * readFileAsString and writeStringToFile serve checkAccessRootData, and execCommand serves
 * checkBusybox.
 */
package app.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import app.core.share.file.cache.SharedFileCache
import com.drarezo.base.AppManager
import com.drarezo.hybird.CookieExtBean
import com.drarezo.log.MLog
import com.drarezo.util.DeviceHelper
import com.drarezo.util.FileUtils
import com.branoro.common.sdk.util.URL
import com.branoro.glide.GlideApp
import com.branoro.wrap.R
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 *Describe: 检测手机是否root
 */
object RootChecker {

    /**
     * Device ids compared with DeviceHelper.deviceId in isRooted; a match makes isRooted return
     * false before any check runs.
     */
    private val whitelistedDeviceIds = arrayListOf("e9f41fe3a0b47f8d", "71b8986b9c450169", "e73157678f59d7f5")

    /**
     * @return 如果是root的手机返回true，否则返回false
     */
    @Synchronized
    @JvmStatic
    private fun checkAccessRootData(): Boolean {
        return try {
            // Any Throwable from creating, writing or reading this probe file makes the method
            // return false, so only a full write-and-read round trip can count as rooted.
            val file = File("/data/su_check")
            if (!file.exists()){
                file.createNewFile()
            }
            val tag = "checkAccessRootData"
            var ret = writeStringToFile(file, tag)
            if (ret != null) {
                val rTag = readFileAsString(file)
                // The result rests on the read-back comparison: reading back exactly
                // checkAccessRootData gives true, while a failed read returns null and gives
                // false.
                ret = tag == rTag
            } else {
                ret = false
            }
            ret
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * @return 如果是root手机返回true，否则返回false
     */
    @Synchronized
    @JvmStatic
    private fun checkBusybox(): Boolean {
        val ret: Boolean
        try {
            val busDf = ArrayList<String>(listOf("busybox", "df"))
            // execCommand returns null only when the process cannot be started, so any successful
            // launch of busybox df, even with no output, counts as rooted.
            ret = execCommand(busDf.toTypedArray()) != null
            return ret
        } catch (e: Throwable) {
            return false
        }
    }


    /**
     * android.os.Build.TAGS是一个以逗号分割的字符串。如果含有test-keys，这是debug用的调试版本。
     *
     * @return 如果是调试版本返回true，否则返回false。
     */
    @JvmStatic
    private fun checkDeviceDebuggable(): Boolean {
        val buildTags = Build.TAGS
        MLog.i("checkDeviceDebuggable buildTags $buildTags")
        return buildTags != null && buildTags.contains("test-keys")
    }

    /**
     * 用于检测是否获取到ROOT权限，在没获取到的情况下，这个方法会让ROOT获得授权弹窗跳出来问你是否允许给与授权。
     * 主要是根据Process.waitFor()这个方法返回的退出值来判断的，获得授权成功时返回值为0。
     */
    @Synchronized
    @JvmStatic
    private fun checkGetRootAuth(): Boolean {
        var process: Process? = null
        var os: DataOutputStream? = null
        try {
            // A zero exit status after sending exit means su ran and accepted the command; any
            // exception, including su not being found, yields false.
            process = Runtime.getRuntime().exec("su")
            os = DataOutputStream(process!!.outputStream)
            os!!.writeBytes("exit\n")
            os.flush()
            val exitValue = process.waitFor()
            return exitValue == 0
        } catch (e: Exception) {
            return false
        } finally {
            try {
                os?.close()
                process?.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Whitelisted ids return false at once. Otherwise the checks run as debug build tags,
     * Superuser.apk, busybox, /data write, then su launch, and the first positive one returns
     * true, so su is only started when every earlier check was negative.
     */
    @JvmStatic
    fun isRooted(context: Context): Boolean {
        val androidId = DeviceHelper.deviceId(context)
        MLog.i("androidId: $androidId")
        if (whitelistedDeviceIds.contains(androidId)) {
            return false
        }
        if (checkDeviceDebuggable()) {
            MLog.i("isRooted checkDeviceDebuggable true")
            return true
        }
        if (checkSuperuserApk()){
            MLog.i("isRooted checkSuperuserApk true")
            return true
        }
        if (checkBusybox()) {
            MLog.i("isRooted checkBusybox true")
            return true
        }
        if (checkAccessRootData()){
            MLog.i("isRooted checkAccessRootData true")
            return true
        }
        if (checkGetRootAuth()){
            MLog.i("isRooted checkGetRootAuth true")
            return true
        }
        return false


    }

    /**
     * 该方法是通过su文件的路径来判断是否获取到了ROOT权限。
     * 只检查第一个路径下的su文件是否存在。
     */
    @JvmStatic
    private fun checkRootPathSU(): Boolean {
        var f: File? = null
        val path = arrayOf<String>("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/")
        return try {
            for (i in path.indices) {
                val file = path[i]
                f = File(file + "su")
                if (f != null) {
                    MLog.i("checkRootPathSU find su in : $file")
                    break
                }
            }
            f?.exists() ?: false
        } catch (e: Throwable) {
            false
        }

    }

    /**
     *  通过Superuser.apk是否存在做判断
     *
     */
    @JvmStatic
    private fun checkSuperuserApk(): Boolean {
        val apkPath = "/system/app/Superuser.apk"
        var bool = false
        try {
            val file = File(apkPath)
            bool = file.exists()
            MLog.i("checkSuperuserApk $apkPath exist:$bool")
            return bool
        } catch (e: Throwable) {
        }

        return bool
    }

    /**
     * Runs the command without a shell and collects its standard output line by line. Returns null
     * only if the process cannot be started; read errors are printed and the lines gathered so far
     * are returned, so an empty list still means the command started.
     */
    @JvmStatic
    private fun execCommand(command: Array<String>): ArrayList<String>? {
        var process: Process? = null
        var os: BufferedWriter
        var reader: BufferedReader
        var line: String?
        val result = ArrayList<String>()
        try {
            process = Runtime.getRuntime().exec(command)
        } catch (e: Exception) {
            return null
        }

        os = BufferedWriter(OutputStreamWriter(process!!.outputStream))
        reader = BufferedReader(InputStreamReader(process!!.inputStream))
        try {
            do {
                line = reader.readLine()
                if (line != null) {
                    result.add(line)
                } else break
            } while (line != null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os.close()
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            process?.destroy()
        }

        return result
    }

    /**
     * Returns false and does nothing when isRooted is false; otherwise it finishes every activity
     * in AppManager's stack except the caller, which stays open to host the dialog, and returns
     * true.
     */
    @JvmStatic
    fun exitIfRooted(context: Activity): Boolean {
        if (isRooted(context)) {
            val activities = AppManager.getActivityStack()

            for ((_, value) in activities.withIndex()) {
                val activity = value
                // Comparison is by class name, so other instances of the caller's Activity class
                // also stay open.
                if (activity.javaClass.name != context.javaClass.name) {
                    activity.finish()
                }
            }

            // Back and outside touches cannot dismiss the dialog; its only button clears app data
            // and then finishes this activity.
            AlertDialog.Builder(context)
                .setMessage(com.branoro.connect.R.string.rooted_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.settings_exit) { dialog, whichButton ->
                    clearAppData(context)
                    context.finish()
                }.show()
            return true
        }
        return false
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it as UTF-8; any exception is printed
     * and yields null.
     */
    @JvmStatic
    private fun readFileAsString(file: File): String? {
        var inStream: InputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        val outStream = ByteArrayOutputStream()
        try {
            inStream = FileInputStream(file)
            len = inStream!!.read(buffer)
            // The loop stops when read returns 0 or -1, so an empty file gives an empty string,
            // not null.
            while (len > 0) {
                outStream.write(buffer, 0, len)
                len = inStream.read(buffer)
            }
            val data = outStream.toByteArray()
            return String(data, Charsets.UTF_8)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                inStream?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return null
    }

    /**
     * Overwrites the file with the UTF-8 bytes of data, returning true on success and false after
     * printing any exception.
     */
    @JvmStatic
    private fun writeStringToFile(file: File, data: String): Boolean? {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            fos!!.write(data.toByteArray(Charsets.UTF_8))
            fos.close()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }


    /**
     * 清除个人信息以及清除各种缓存
     * 清除userdata 清除sandbox cache目录 清除sharedfilecache 清除glide cache 清除files
     */
    fun clearAppData(context: Context) {
        // All steps share one try, so an exception from any step is logged and the remaining steps
        // are skipped.
        try {
            //清除个人缓存信息
            clearUserData(context)
            FileUtils.deleteFile(URL.CACHE_PATH)
            SharedFileCache.getInstance().clearFileCache()

            FileUtils.deleteAllInDir(context.cacheDir)
            FileUtils.deleteAllInDir(context.externalCacheDir)
            // The cache dirs above are only emptied, while the external files dir itself is
            // deleted.
            FileUtils.deleteDir(context.getExternalFilesDir(""))

            GlideApp.get(context).clearDiskCache()
            //清除webview缓存
            CookieExtBean.forceClearWebViewCache(context)
        } catch (e: Exception) {
            MLog.e(e)
        }

    }


    /**
     * Asks ActivityManager to clear all of this app's user data, the broadest wipe in
     * clearAppData.
     */
    fun clearUserData(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.clearApplicationUserData()
    }


}
