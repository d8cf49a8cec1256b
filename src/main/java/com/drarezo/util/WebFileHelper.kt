/*
 * Downloads files requested from web content and opens them in the app's file viewer. downloadFile
 * works out a file name from the Content-Disposition header or the URL, rejects MIME types outside
 * a fixed list, and asks for storage permissions. It hands off to download only when the
 * permissions are granted. download fetches the URL with the page's cookies into a folder named by
 * the URL's MD5 and shows percentage progress in the activity's loading dialog. On completion it
 * starts the viewer activity with the saved path and display name.
 */
package com.drarezo.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.drarezo.MsmHelper
import com.drarezo.base.BaseActivity
import com.drarezo.im.api.utils.Md5Util
import com.drarezo.security.MxFileManager
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.connect.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import kotlin.jvm.JvmStatic

object WebFileHelper {

    /**
     * 下载
     */
    @JvmStatic
    fun download(context: BaseActivity<*>, url: String, name: String) {
        // The same URL always maps to the same folder, derived from Md5Util.getMd5 of the URL.
        val fileDir = File(MxFileManager.getDir(context), Md5Util.getMd5(url))
        val mhelper: com.liulishuo.filedownloader.BaseDownloadTask
        mhelper = app.common.download.DownloadManager.getInstance().download(url, fileDir.absolutePath, object : MsmHelper.FileListener() {
            override fun pending(task: com.liulishuo.filedownloader.BaseDownloadTask, current: Long, total: Long) {
                context.showLoading(context.getString(R.string.downloading), true)
            }

            @SuppressLint("SetTextI18n")
            override fun progress(task: com.liulishuo.filedownloader.BaseDownloadTask, current: Long, total: Long) {
                // A negative total means the size is unknown, so no percentage is shown.
                if (total < 0) return
                try {
                    // Example: 512 of 2048 bytes gives 0.25 × 100, shown as 25%.
                    val progress = (current * 1f / total * 100).toInt()
                    // Reuses the open tips dialog's text view instead of opening a new dialog on
                    // each update. Any failure here, such as a different dialog type, is
                    // swallowed.
                    if (context.isShowing) {
                        val tipsDialog = context.dialogDelegate as McTipsDialogDelegate
                        val textView = tipsDialog.getDialog().findViewById<TextView>(com.branoro.wrap.R.id.dialog_tip)
                        textView?.text = "$progress%"
                    } else {
                        context.showLoading("$progress%", true)
                    }
                } catch (ignore: Throwable) {
                }
            }

            override fun paused(task: com.liulishuo.filedownloader.BaseDownloadTask, current: Long, total: Long) {

            }

            override fun error(task: com.liulishuo.filedownloader.BaseDownloadTask, error: Throwable) {
                context.showTips(3, context.getString(R.string.p_session_download_document_failed))
            }

            override fun onCompleted(path: String) {
                // Switches to the UI thread before closing the dialog and starting the activity.
                context.runOnUiThread {
                    context.hideTipsDialog()
                    // The viewer is found by an action string built from the package name. It
                    // receives the saved path and the name passed to download.
                    val intent = Intent(context.packageName + ".FileEntryActivity")
                    intent.putExtra("path", path)
                    intent.putExtra("name", name)
                    context.startActivity(intent)
                }
            }

            override fun warn(task: com.liulishuo.filedownloader.BaseDownloadTask) {

            }
        })

        // Sends the WebView's cookies for this URL, or an empty header when there are none,
        // together with a fixed browser user agent.
        val cookie = CookieManager.getInstance().getCookie(url) ?: ""
        mhelper.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 8.0.0; zh-CN; MI 6 Build/OPR1.170623.027) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.108 UCBrowser/12.1.4.994 Mobile Safari/537.36")
                .addHeader("Cookie", cookie)
        // Headers are added before start so that they go with the request.
        mhelper.start()

    }
    @JvmStatic
    fun downloadFile(context: BaseActivity<*>, url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?){
        // The header's name wins, and the URL's last path segment is the fallback.
        var fileName = getFileName(contentDisposition ?: "")
        if (TextUtils.isEmpty(fileName)) {
            val uri = Uri.parse(url)
            fileName = uri.lastPathSegment ?: ""
        }
        try {
            // Decodes percent escapes, so a%20b.pdf becomes a b.pdf.
            fileName = URLDecoder.decode(fileName, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Without an extension the file is accepted
        fun getMimeTpe(): Boolean {
            // The extension comes from the file name, not the URL. A type that MimeTypeMap does
            // not know never matches the list.
            val extension = MimeTypeMap.getFileExtensionFromUrl(fileName)
            var value = true
            if (!TextUtils.isEmpty(extension)) {
                val mimeTypeFromExtension: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT))
                value = fileType().contains(mimeTypeFromExtension)
            }
            return value
        }

        // A missing MIME type skips all checks and a listed one passes. An unlisted one falls back
        // to the name's extension, and a missing name is rejected.
        if (!TextUtils.isEmpty(mimeType)) {
            if (!fileType().contains(mimeType)) {
                if (TextUtils.isEmpty(fileName)) {
                    ToastUtils.showShort(context, R.string.not_support_file)
                    return
                } else {
                    if (!getMimeTpe()) {
                        ToastUtils.showShort(context, R.string.not_support_file)
                        return
                    }
                }

            }

        }

        val newFilename = fileName
        val requester = com.tbruyelle.rxpermissions2.RxPermissions(context)
        // The result is observed on the main thread; a denied permission just ends without a
        // message.
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it) {
                download(context, url!!, newFilename!!)
            }
        })
    }
    /**
     * 从 Content-Disposition 中解析文件名
     */
    private fun getFileName(contentDisposition: String): String {
        // Rewrites the filename*=UTF-8'' form, in either case, to plain filename= so that one
        // parser handles both.
        val contentDisposition = contentDisposition.replace("filename*=UTF-8\'\'", "filename=")
                .replace("filename*=utf-8\'\'", "filename=")
        if (contentDisposition.isNotBlank() && contentDisposition.contains(";") &&
                contentDisposition.toLowerCase().contains("filename=")) {
            try {
                val params = contentDisposition.split(";")
                params.forEach {
                    if (it.isNotBlank() && it.toLowerCase().contains("filename=")) {
                        // Example: attachment; filename="report.pdf" splits into a part that,
                        // trimmed and unquoted, is filename=report.pdf. Dropping its
                        // nine-character prefix leaves report.pdf.
                        return it.trim().replace("\"", "")
                                .replace("?decode=1", "")
                                .substring(9)
                    }
                }
            } catch (e: Throwable) {

            }
            // Reached when the loop above throws; takes the text after the first filename= and
            // strips the quotes.
            return contentDisposition.split("filename=").toTypedArray()[1].toString().replace("\"", "")
        }
        // A header with no semicolon or no filename= yields an empty name, which makes
        // downloadFile fall back to the URL.
        return ""
    }

    private fun fileType(): List<String> {
        // Accepted types are PDF, Office formats, text and common images, and the list is rebuilt
        // on every call.
        val type = arrayListOf<String>(
                "application/pdf", "application/msword", "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel", "application/text", "download.do?", "image/png", "image/jpeg",
                "image/bmp", "image/gif", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                ,"application/vnd.openxmlformats-officedocument.presentationml.presentation")
        return type
    }
}
