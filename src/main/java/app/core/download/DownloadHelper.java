package app.core.download;

import com.drarezo.base.BaseApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Makes file download tasks (FileDownloader): createTask(url, path, listener) gives a builder;
 * build() the task, or start() it at once.
 */
public final class DownloadHelper {
    private static volatile DownloadHelper instance;

    private DownloadHelper() {
        FileDownloader.setup(BaseApplication.getInstance());
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /** A download of url to the file path, reported to the listener. */
    public TaskBuilder createTask(String url, String path, FileDownloadListener listener) {
        return new TaskBuilder(FileDownloader.getImpl().create(url).setPath(path).setListener(listener));
    }

    public static final class TaskBuilder {
        private final BaseDownloadTask task;

        TaskBuilder(BaseDownloadTask task) {
            this.task = task;
        }

        /** Downloads again even when the file is already there. */
        public TaskBuilder setForceDownload(boolean force) {
            task.setForceReDownload(force);
            return this;
        }

        /** How often a failed download is tried again. */
        public TaskBuilder setRetryCount(int count) {
            task.setAutoRetryTimes(count);
            return this;
        }

        public BaseDownloadTask build() {
            return task;
        }

        /** Starts the task; its id. */
        public int start() {
            return task.start();
        }
    }
}
