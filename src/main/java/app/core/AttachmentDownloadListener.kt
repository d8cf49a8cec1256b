/*
 * Handles the callbacks of the task started in AttachmentOpener.downloadFile. It logs pending and
 * warning states and rewrites the tips dialog's text with a percentage as bytes arrive. On
 * completion or error it hides that dialog, then either opens the saved file or shows a failure
 * toast. The file and name given at construction are the ones opened, not the values the task
 * reports.
 */
package app.core

import com.drarezo.base.BaseActivity
import com.drarezo.log.MLog
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import java.io.File

class AttachmentDownloadListener(val activity: BaseActivity<*>,val fileSize: Long,val file: File,val fileName: String) :com.liulishuo.filedownloader.FileDownloadListener() {

        override fun pending(task: com.liulishuo.filedownloader.BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                MLog.w("pending totalBytes:$totalBytes soFarBytes:$soFarBytes")
        }

        override fun progress(task: com.liulishuo.filedownloader.BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                MLog.i("下载进度开始，总大小:$totalBytes 已经下载的："+soFarBytes)
                // With a known total, the percentage is integer division capped at 100, so 512 of
                // 2048 bytes shows 25. A negative total falls back to the fileSize passed in, so
                // 300 of 1200 also shows 25. A positive total smaller than the bytes received
                // shows text without a percentage.
                if (totalBytes>=soFarBytes){
                        AttachmentOpener.getTipTextView(activity)?.text=activity.getString(R.string.p_main_downloading_percent,(soFarBytes.toLong() * 100 / totalBytes).coerceAtMost(100L))
                }else if(totalBytes < 0 && fileSize > 0){
                        AttachmentOpener.getTipTextView(activity)?.text=activity.getString(R.string.p_main_downloading_percent,(soFarBytes.toLong() * 100 / fileSize).coerceAtMost(100L))
                }else{
                        AttachmentOpener.getTipTextView(activity)?.text=activity.getString(R.string.p_main_downloading_no_percent)
                }

                MLog.i("progress totalBytes:$totalBytes soFarBytes:$soFarBytes")
        }

        /**
         * A pause leaves the dialog showing its last text.
         */
        override fun paused(task: com.liulishuo.filedownloader.BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        }

        override fun warn(task: com.liulishuo.filedownloader.BaseDownloadTask) {
                MLog.w("warn ${task.id}")
        }

        override fun error(task: com.liulishuo.filedownloader.BaseDownloadTask, e: Throwable) {
                activity.hideTipsDialog()
                MLog.i("error ${e.message}")
                // The toast names the attachment from the constructor, whatever the task's own
                // filename is.
                ToastUtils.showLong(activity,activity.getString(R.string.mc_chat_file_down_msg_fail,fileName))
        }

        override fun completed(task: com.liulishuo.filedownloader.BaseDownloadTask) {
                activity.hideTipsDialog()
                MLog.i("completed ${task.filename} path:${task.path}")
                //直接打开
                AttachmentOpener.openAttachment(activity,file.path,fileName)
        }


}
