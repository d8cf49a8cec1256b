package app.core.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import app.common.download.DownloadManager;

/**
 * Builds the app's file download tasks (FileDownloader, through DownloadManager): createTask
 * names the URL, the target path and the listener; the builder sets retries and forced
 * re-download, then builds or starts the task.
 */
public class DownloadHelper {
    private static final DownloadHelper INSTANCE = new DownloadHelper();

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public TaskBuilder createTask(String url, String path, FileDownloadListener listener) {
        return new TaskBuilder(url, path, listener);
    }

    public static final class TaskBuilder {
        private final String url;
        private final String path;
        private final FileDownloadListener listener;
        private int retryCount;
        private boolean forceDownload;

        private TaskBuilder(String url, String path, FileDownloadListener listener) {
            this.url = url;
            this.path = path;
            this.listener = listener;
        }

        /** How often a failed download is tried again. */
        public TaskBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /** Download even when the target file is already there. */
        public TaskBuilder setForceDownload(boolean forceDownload) {
            this.forceDownload = forceDownload;
            return this;
        }

        public BaseDownloadTask build() {
            return DownloadManager.getInstance().download(url, path, listener)
                    .setAutoRetryTimes(retryCount)
                    .setForceReDownload(forceDownload);
        }

        /** Builds and starts the task; answers its id. */
        public int start() {
            return build().start();
        }
    }
}
