/*
 * Opens mail attachments for the activity currently on top, either from a content Uri or from a
 * URL whose file may first need downloading into a private mail_download directory. Both entry
 * points return quietly when there is no live BaseActivity, and show a toast when the name or
 * location is missing. Once a local path is known, openAttachment picks the in-app viewer or a
 * not-supported screen by file extension. Downloads go through McDownloadDialogFragment.
 * downloadFile instead shows a loading dialog and hands an AttachmentDownloadListener to
 * DownloadHelper, which rewrites that dialog's text and opens the file when done.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.download.DownloadHelper
import com.drarezo.base.AppManager
import com.drarezo.base.BaseActivity
import com.drarezo.log.MLog
import com.drarezo.security.MxFileManager
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.connect.R
import com.branoro.fragment.McDialogFragment
import com.branoro.fragment.McDownloadDialogFragment
import com.branoro.utils.NetWorkUtil
import org.apache.cordova.camera.FileHelper
import java.io.File
import java.util.Locale

/**
 * 邮件附件的下载与打开
 */
object AttachmentOpener {

    @JvmStatic
    fun openFileFromUri(fileName: String?, uri: Uri?) {
        // Everything below needs a running BaseActivity, so a missing activity, a finishing one or
        // one of another type returns without any feedback.
        val activity = AppManager.getCurrentActivity()
        if (activity == null || activity.isFinishing || activity !is BaseActivity<*>) return
        if (fileName.isNullOrBlank()) {
            ToastUtils.showShort(activity, R.string.p_custom_file_name_is_empty)
            return
        }
        if (uri == null) {
            ToastUtils.showShort(activity, R.string.p_custom_file_url_is_empty)
            return
        }
        // Turning the Uri into a file path can throw; failures are only logged, and a null path is
        // skipped without a toast.
        runCatching {
            FileHelper.getRealPathFromURI_API11_And_Above(activity, uri)
        }.onSuccess { path ->
            path?.let { openAttachment(activity, it, fileName) }
        }.onFailure {
            MLog.e(it)
        }
    }

    /**
     * 先查看本地是否有这个文件，存在则直接打开，不存在就下载
     */
    @JvmStatic
    fun openOrDownloadFile(fileName: String?, fileUrl: String?, fileSize: Long) {
        val activity = AppManager.getCurrentActivity()
        if (activity == null || activity.isFinishing || activity !is BaseActivity<*>) return
        if (fileName.isNullOrBlank()) {
            ToastUtils.showShort(activity, R.string.p_custom_file_name_is_empty)
            return
        }
        if (fileUrl.isNullOrBlank()) {
            ToastUtils.showShort(activity, R.string.p_custom_file_url_is_empty)
            return
        }
        // The name maps straight to a file under the download directory, so a second request for
        // the same name opens the existing file instead of downloading again.
        val downloadDir = File(MxFileManager.getDir(activity), "mail_download")
        val targetFile = File(downloadDir, fileName)
        // Names that would leave the download directory, such as "../x.pdf", are rejected before
        // anything is read or written.
        if (!isInsideDir(downloadDir, targetFile)) {
            MLog.e("invalid attachment file name: $fileName")
            return
        }
        if (!targetFile.exists()) {
            // Any network type other than 4 asks the user to confirm before the download dialog
            // appears; type 4 goes straight to it.
            if (NetWorkUtil.getNetWorkType(activity) != 4) {
                val dialog = McDialogFragment.newInstance(AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_tips)
                        .setMessage(R.string.no_wifi_download_tips)
                        .setPositiveButton(com.branoro.wrap.R.string.confirm) { _, _ ->
                            //下载文件
                            showDownloadDialog(activity, fileName, fileUrl, fileSize)
                        }
                        .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                        .create()
                )
                dialog.show(activity.supportFragmentManager)
            } else showDownloadDialog(activity, fileName, fileUrl, fileSize)
        } else {
            openAttachment(activity, targetFile.path, fileName)
        }
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        return runCatching {
            // Canonical paths resolve ".." and symbolic links. The appended separator stops a
            // sibling such as "mail_download2" from matching, and any error while resolving counts
            // as outside.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        }.getOrDefault(false)
    }

    internal fun getTipTextView(activity: BaseActivity<*>): TextView? {
        // Expects dialogDelegate to be a McTipsDialogDelegate whose dialog holds the dialog_tip
        // view, and returns null when that view is absent.
        return (activity.dialogDelegate as McTipsDialogDelegate).dialog.findViewById(com.branoro.wrap.R.id.dialog_tip)
    }

    private fun showDownloadDialog(activity: BaseActivity<*>, fileName: String, fileUrl: String, fileSize: Long) {
        McDownloadDialogFragment.newInstance(fileName, fileUrl, fileSize).show(activity.supportFragmentManager)
    }

    private fun downloadFile(activity: BaseActivity<*>, fileName: String, fileUrl: String, fileSize: Long, file: File) {
        // The listener later rewrites this loading dialog's tip text with progress and hides it on
        // completion or error.
        activity.showLoading(activity.getString(R.string.p_main_downloading_no_percent), false)
        // The task writes to the target file's path and has a retry count of 3.
        DownloadHelper.getInstance().createTask(fileUrl, file.path, AttachmentDownloadListener(activity, fileSize, file, fileName))
                .setRetryCount(3)
                .start()
    }


    fun openAttachment(activity: Activity, path: String, name: String) {
        // The extension is the text after the last dot, lowercased, so "Report.PDF" gives "pdf". A
        // name with no dot yields the whole name, which lands in the unsupported branch unless it
        // equals a listed extension.
        val suffix = name.substring(name.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
        when {
            suffix == "jpg" || suffix == "gif" || suffix == "png" ||
                    suffix == "jpeg" || suffix == "bmp" ||
                    suffix == "ppt" || suffix == "pptx" ||
                    suffix == "xls" || suffix == "xlsx" ||
                    suffix == "doc" || suffix == "docx" ||
                    suffix == "pdf" || suffix == "txt" -> {
                // Both screens are started by action strings built from the package name. An
                // activity declaring that action must exist, or startActivity throws
                // ActivityNotFoundException.
                val intent = Intent(activity.packageName + ".FileEntryActivity")
                intent.putExtra("path", path)
                intent.putExtra("name", name)
                intent.putExtra("file_sup_share", true)
                activity.startActivity(intent)
            }
            else -> {
                val intent = Intent(activity.packageName + ".NotSupportedAttachmentActivity")
                // The unsupported screen reads the keys file_path and file_name, unlike the
                // viewer's path and name.
                intent.putExtra("file_path", path)
                intent.putExtra("file_name", name)
                activity.startActivity(intent)
            }
        }
    }

}
