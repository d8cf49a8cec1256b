/*
 * Shows a dialog with a circular progress bar while a file downloads, then opens the file.
 * onCreateView binds the views. onViewCreated reads the name, URL and size from the arguments set
 * by newInstance, starts the download, then sets up the cancel button and the back key. A timer
 * fakes progress at one percent every two seconds; the real percentage takes over once it passes
 * the fake value or 50. Completion dismisses the dialog and hands the saved file to
 * AttachmentOpener; pause and error stop the fake progress.
 */
package com.branoro.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.drarezo.MsmHelper
import com.drarezo.log.MLog
import com.drarezo.security.MxFileManager
import com.drarezo.util.MainThreadUtils
import com.drarezo.util.ToastUtils
import com.branoro.commonui.widget.CircleProgressBar
import com.branoro.utils.FileUtil
import com.branoro.wrap.R
import com.liulishuo.filedownloader.BaseDownloadTask
import app.core.AttachmentOpener
import app.common.download.DownloadManager
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

/**
 * 采用等待方式下载，直到下载完成弹出
 */
class McDownloadDialogFragment : androidx.appcompat.app.AppCompatDialogFragment() {
    /**
     * Inflated in onCreateView; initViews and initListener depend on it, which is why they run
     * from onViewCreated.
     */
    private lateinit var mRootView: View

    /**
     * 进度圆环
     */
    private lateinit var mCircleProgressBar: CircleProgressBar

    /**
     * 进度值文字
     */
    private lateinit var mTvProgress: TextView
    private var mFileName: String = ""
    private var mFileUrl: String = ""
    /**
     * Expected size in bytes from the arguments; with 0 the real percentage stays 0, so only the
     * timer moves the bar.
     */
    private var mFileSize: Long = 0L
    /**
     * Null until startDownEncryptionFile assigns it, hence the safe calls in the cancel handlers.
     */
    private var mDownTask: BaseDownloadTask? = null
    /**
     * Kept so onDestroyView can stop the timer thread.
     */
    private var mTimer: Timer? = null

    private fun initListener() {
        // Cancel pauses the download and closes the dialog.
        mRootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mDownTask?.pause()
            dismiss()
        }
        dialog?.run {
            this.setCancelable(false)
            this.setCanceledOnTouchOutside(false)
            // Because the dialog is not cancelable, back would otherwise do nothing; here it
            // pauses the download and dismisses. Only back returns true; other keys return false
            // and are handled normally.
            this.setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK && run {
                    mDownTask?.pause()
                    this@McDownloadDialogFragment.dismiss()
                    true
                }
            }
        }
    }

    private fun initViews() {
        mCircleProgressBar.setProgress(0)
        arguments?.run {
            // Without arguments the name and URL stay empty and the size stays 0.
            this@McDownloadDialogFragment.mFileName = getString(FILE_NAME, "")
            this@McDownloadDialogFragment.mFileUrl = getString(FILE_URL, "")
            this@McDownloadDialogFragment.mFileSize = getLong(FILE_SIZE, 0L)
        }
        // The download starts only while the fragment is attached, since startDownEncryptionFile
        // calls requireContext.
        if (context != null) {
            startDownEncryptionFile(mFileName, mFileUrl, mFileSize)
        }
    }

    private fun startDownEncryptionFile(
        fileName: String,
        url: String,
        fileSize: Long
    ) {
        // Files go into a mail_download folder under the MxFileManager directory, named by
        // FileUtil.getUniqueFilename(fileName).
        val dir = File(MxFileManager.getDir(requireContext()), "mail_download")
        val filePath = File(dir, FileUtil.getUniqueFilename(fileName)).path

        // Fake percentage, written by the timer task and read by the progress callback to decide
        // which value the bar shows.
        var progress = 0
        val timerTask = object : TimerTask() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                MainThreadUtils.runOnUiThread {
                    // Grows only while it is at most 90, so the fake value stops at 91, after 91
                    // ticks or about 182 seconds.
                    if (progress <= 90) {
                        progress++
                    }
                    mTvProgress.text = "$progress%"
                    mCircleProgressBar.setProgress(progress)
                }
            }
        }
        //启动计时器
        mTimer = Timer().also { it.schedule(timerTask, 2 * 1000, 2 * 1000) }

        mDownTask = DownloadManager.getInstance().download(
            url,
            filePath,
            object : MsmHelper.FileListenerTwo() {

                override fun pending(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    MLog.w("pending totalBytes:$totalBytes soFarBytes:$soFarBytes")
                }

                @SuppressLint("SetTextI18n")
                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    MLog.i("下载进度开始，总大小:$fileSize 已经下载的：$soFarBytes")
                    // Based on the expected fileSize, not totalBytes, and capped at 100; for
                    // example 3,000 of 12,000 bytes gives 25. The Long math keeps soFarBytes * 100
                    // from overflowing an Int.
                    val downProgress = if (fileSize > 0) min(soFarBytes * 100L / fileSize, 100L).toInt() else 0
                    // 下载大于50%或超过模拟进度，进度以下载为主 取消计数器模拟进度
                    if (downProgress > 50 || downProgress > progress) {
                        // Cancelling the task stops further ticks; the Timer itself is only
                        // cancelled in onDestroyView.
                        timerTask.cancel()
                    }
                    // A real value below the fake one is ignored, so the bar never moves back;
                    // with fake 30 and real 20 nothing is updated.
                    if (downProgress < progress) {
                        return
                    }

                    // When soFarBytes exceeds totalBytes, a negative totalBytes still shows the
                    // percentage, while a non-negative one clears the text.
                    if (totalBytes >= soFarBytes) {
                        mTvProgress.text = "$downProgress%"
                        mCircleProgressBar.setProgress(downProgress)
                    } else {
                        mTvProgress.text = if (totalBytes < 0) {
                            mTvProgress.text = "$downProgress%"
                            mCircleProgressBar.setProgress(downProgress)
                            "$downProgress%"
                        } else {
                            ""
                        }
                    }
                    MLog.i("progress totalBytes:$totalBytes soFarBytes:$soFarBytes")
                }

                // The dialog is dismissed before the file at filePath is opened; activity!!
                // requires the fragment to still be attached.
                override fun onCompleted(path: String) {
                    super.onCompleted(path)
                    timerTask.cancel()
                    dismiss()
                    AttachmentOpener.openAttachment(
                        this@McDownloadDialogFragment.activity!!,
                        filePath,
                        fileName
                    )
                }

                // An error stops the fake progress and shows a toast with the file name, but the
                // dialog stays open.
                override fun error(task: BaseDownloadTask, e: Throwable) {
                    timerTask.cancel()
                    ToastUtils.showShort(
                        this@McDownloadDialogFragment.activity!!,
                        this@McDownloadDialogFragment.context?.getString(
                            com.branoro.connect.R.string.mc_chat_file_down_msg_fail,
                            fileName
                        )
                    )
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    timerTask.cancel()
                }

                override fun warn(task: BaseDownloadTask) {
                    MLog.w("warn " + task.id)
                }
            }
        ).setAutoRetryTimes(3)
        mDownTask?.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView =
            inflater.inflate(com.branoro.connect.R.layout.fragment_download_dialog, container, false)
        mCircleProgressBar = mRootView.findViewById(com.aima.connect.ame.R.id.progress_bar)
        mTvProgress = mRootView.findViewById(com.branoro.connect.R.id.tv_progress)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListener()
    }

    override fun onDestroyView() {
        // Stops further ticks and the timer thread before the views go away.
        mTimer?.cancel()
        mTimer = null
        super.onDestroyView()
    }

    companion object {
        const val FILE_NAME = "file_name"
        const val FILE_URL = "file_url"
        const val FILE_SIZE = "file_size"
        /**
         * The values are stored with putSerializable; initViews reads them back with getString and
         * getLong, which accept them because they are a String and a Long.
         */
        fun newInstance(
            name: String,
            url: String,
            fileSize: Long
        ): McDownloadDialogFragment {
            return McDownloadDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(FILE_NAME, name)
                    putSerializable(FILE_URL, url)
                    putSerializable(FILE_SIZE, fileSize)
                }
            }
        }
    }

    /**
     * With a null manager nothing is shown, but the fragment is still returned for chaining.
     */
    fun show(manager: FragmentManager?): McDownloadDialogFragment {
        manager?.run {
            show(this, McDownloadDialogFragment::class.java.simpleName)
        }
        return this@McDownloadDialogFragment
    }
}
