/*
 * FileDownloader calls this listener at each stage of one task, and only two stages act. A
 * completed download hands the task's target path, as a File, to the activity's display. An error
 * logs the Throwable and shows the reload prompt. Pending, progress, paused and warn do nothing.
 */
package app.ui.listener;

import com.branoro.activity.TxtDisplayActivity;
import com.drarezo.log.MLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;

/**
 * The download of a text file for TxtDisplayActivity: the finished file is shown, a failure shows
 * the reload prompt.
 */
public class TxtDownloadListener extends FileDownloadListener {
    private final TxtDisplayActivity activity;

    public TxtDownloadListener(TxtDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // The file is opened from the path the task wrote to, not from its URL.
        activity.display(new File(task.getTargetFilePath()));
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // The failure is logged before the prompt, so a reload leaves a record.
        MLog.e(e);
        activity.showReload();
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }
}
