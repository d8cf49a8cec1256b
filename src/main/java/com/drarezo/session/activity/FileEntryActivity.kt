/*
 * Opens a local file named by intent extras by decrypting it beside the original and handing the
 * copy to a viewer chosen by the name's extension. onCreate checks the path and runs
 * MsmHelper.decryptFile on the io scheduler. On the main thread it passes the decrypted path to
 * afterViews, and any error shows a toast and finishes. afterViews builds an Intent for the file
 * type, confirms an activity resolves it, starts that activity and then finishes. mOriginalPath
 * and mIsFileForward are set in onCreate and passed on to the in-app document viewer.
 */
package com.drarezo.session.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.drarezo.MsmHelper
import com.drarezo.log.MLog
import com.drarezo.session.utils.ChatHelper
import com.drarezo.util.ToastUtils
import com.branoro.bean.ErrorTipBean
import com.branoro.wrap.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

/***
 * @Describe 文件预览直接进入
 */
class FileEntryActivity : Activity() {
    /**
     * Read from EXTRA_FILE_SUP_SHARE and forwarded unchanged to the document viewer.
     */
    var mIsFileForward = false
    /**
     * The path as given, before decryption, so the document viewer receives both this path and the
     * decrypted copy.
     */
    var mOriginalPath = ""

    private var mDisposable: Disposable? = null

    /**
     * Keys callers put on the intent; EXTRA_USE_FOREIGN becomes downloadNotPreview in afterViews,
     * which sends office files and PDFs to external apps instead of the built-in viewer.
     */
    companion object {
        const val EXTRA_PATH = "path"
        const val EXTRA_ORIGINAL_PATH = "original_path"
        const val EXTRA_NAME = "name"
        const val EXTRA_USE_FOREIGN = "useForeign"
        const val EXTRA_FILE_SUP_SHARE = "file_sup_share"   // 是否支持转发
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        val name = intent.getStringExtra(EXTRA_NAME)
        val useForeign = intent.getBooleanExtra(EXTRA_USE_FOREIGN, false)
        mIsFileForward = intent.getBooleanExtra(EXTRA_FILE_SUP_SHARE,
            false)
        // A null or empty path finishes at once with no message, since all other work sits in the
        // else branch.
        if(path.isNullOrEmpty()){
            finish()
        }else{
            mOriginalPath = path
            val file = File(path)
            if (!file.exists()) {
                ToastUtils.showShort(this, com.branoro.connect.R.string.file_err_not_found)
                finish()
                return
            }
            // The copy goes in the same directory under a fixed prefix, e.g. /a/b/report.pdf
            // becomes /a/b/mx_security_decrypted_prefix_report.pdf.
            val decryptedPath = File(file.parentFile, "mx_security_decrypted_prefix_" + file.name).path
            // The emitted value is the decrypted path; the filter drops it with a toast and
            // finishes when no file exists there, so afterViews only receives existing files.
            mDisposable = MsmHelper.decryptFile(this, path, decryptedPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it ->
                    if (!File(it).exists()) {
                        ToastUtils.showShort(this, com.branoro.connect.R.string.file_err_not_found)
                        finish()
                        return@filter false
                    }
                    return@filter true
                }
                .subscribe({
                    afterViews(name, it, useForeign)
                },{
                    // On a decryption error it logs, shows the ErrorTipBean message for that code
                    // and finishes.
                    MLog.e(it)
                    ToastUtils.showShort(this, ErrorTipBean.getErrorMsg(baseContext,"11201",""))
                    finish()
                })
        }

    }

    private fun afterViews(
        name: String?, filePath: String, downloadNotPreview: Boolean
    ) {
        var intent: Intent? = null
        // The type is the text after the last dot, lowercased: "Plan.PDF" gives "pdf". A name
        // without a dot gives the whole name ("README" gives "readme"), and a null name gives
        // null; both fall through to getAllIntent.
        val type = name?.substring(name.lastIndexOf(".") + 1)?.toLowerCase(Locale.getDefault())
        // The first matching branch wins, so audio, video, image, apk and txt use fixed handlers
        // whatever downloadNotPreview is.
        if (type == "m4a" || type == "mp3" || type == "mid" || type == "xmf" || type == "ogg" || type == "wav") {
            intent = ChatHelper.getAudioFileIntent(this, filePath)
        } else if (type == "3gp" || type == "mp4") {
            intent = ChatHelper.getVideoFileIntent(this, filePath)
        } else if (type == "jpg" || type == "gif" || type == "png"
            || type == "jpeg" || type == "bmp"
        ) {
            intent = ChatHelper.getPreviewImageIntent(this, filePath)
        } else if ("apk" == type) {
            intent = ChatHelper.getApkFileIntent(this, filePath)
        } else if ("txt" == type) {
            // The in-app text viewer is reached by an action string built from packageName, with
            // the name used as both identifier and title.
            intent = Intent(packageName + ".TxtDisplayActivity")
            intent.putExtra("txt_identifier", name)
            intent.putExtra("txt_title", name)
            intent.putExtra("txt_url", filePath)
        } else if (!downloadNotPreview && (type == "ppt" || type == "pptx" || type == "xls" || type == "xlsx"
                    || type == "doc" || type == "docx" || type == "pdf" || type == "txt")
        ) {
            // The caller's extras are copied first, so the later puts replace "path" with the
            // decrypted copy and add the original path, title and type.
            intent = Intent(packageName + ".DocumentViewerActivity")
            val extras = getIntent().extras
            intent.putExtras(extras!!)
            intent.putExtra("path", filePath)
            intent.putExtra("original_path", mOriginalPath)
            intent.putExtra("title", name)
            intent.putExtra("type", type)
            intent.putExtra(EXTRA_FILE_SUP_SHARE, mIsFileForward)// 是否支持转发
        } else if (type == "ppt" || type == "pptx") {
            intent = ChatHelper.getPptFileIntent(this, filePath)
        } else if (type == "xls" || type == "xlsx") {
            intent = ChatHelper.getExcelFileIntent(this, filePath)
        } else if (type == "doc" || type == "docx") {
            intent = ChatHelper.getWordFileIntent(this, filePath)
        } else if (type == "chm") {
            intent = ChatHelper.getChmFileIntent(this, filePath)
        } else if (type == "txt") {
            intent = ChatHelper.getTextFileIntent(this, filePath)
        } else if (type == "rar" || type == "zip" || type == "7z") {
            intent = ChatHelper.getZipIntent(this, filePath)
        } else {
            intent = ChatHelper.getAllIntent(this, filePath)
        }
        try {
            // From API 24 the flag grants the receiving app read access to the URI in the intent
            // data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // MATCH_DEFAULT_ONLY matches only activities that accept CATEGORY_DEFAULT, as implicit
            // startActivity does; null means nothing can open this type.
            val info = packageManager.resolveActivity(
                intent!!, PackageManager.MATCH_DEFAULT_ONLY
            )
            if (info == null) {
                ToastUtils.showShort(
                    this,
                    getString(R.string.check_file_type_access_err, type)
                )
                return
            }

            // A non-apk file is never handed to the package installer, even when that is the
            // resolved handler.
            if (!TextUtils.equals("apk", type)) {
                val activityName = info.activityInfo.name
                if (activityName.contains("PackageInstallerActivity")) {
                    ToastUtils.showShort(
                        this,
                        getString(R.string.check_file_type_access_err, type)
                    )
                    return
                }
            }

            startActivity(intent)
        } catch (t: Throwable) {
            ToastUtils.showShort(
                this,
                getString(R.string.check_file_type_access_err, type)
            )
            MLog.e(t)
        }
        // Runs after a successful start or a caught exception; the two early returns above skip
        // it.
        finish()
    }

    override fun onDestroy() {
        mDisposable?.dispose()
        super.onDestroy()
    }
}
