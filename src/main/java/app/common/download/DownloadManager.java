package app.common.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Makes FileDownloader tasks for the app's file downloads: {@link #download} gives a task that
 * fetches a URL into a file path and reports to a listener. The caller adds headers or retries
 * and starts it.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public BaseDownloadTask download(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }
}
