/*
 * Ties one okdownload task to its net-disk transfer record. Byte progress goes to
 * TransmissionHelper.updateProgress under the id of the record's file. The task's end goes to
 * downloadSuccess or downloadError with the whole record. The start, retry and connect callbacks
 * do nothing.
 */
package com.drarezo.lenovo.http

import com.drarezo.lenovo.model.TransmissionInfo
import com.drarezo.lenovo.utils.TransmissionHelper
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/**
 * Follows the download of one net-disk transfer: its progress, then done or failed.
 */
class TransmissionDownloadListener(private val info: TransmissionInfo) : DownloadListener1() {

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {}

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {}

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {}

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // A record with no file passes on no progress; the id used is the FileInfo's generated row
        // id, not the transfer record's own id.
        info.file?.let { TransmissionHelper.updateProgress(it.id, currentOffset, totalLength) }
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
        // Only COMPLETED counts as success; every other end cause, a cancel included, goes to
        // downloadError.
        if (cause == EndCause.COMPLETED) {
            TransmissionHelper.downloadSuccess(info)
        } else {
            TransmissionHelper.downloadError(info)
        }
    }
}
