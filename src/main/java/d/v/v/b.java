package d.v.v;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Makes FileDownloader tasks for the app's file downloads: {@link #e()} gives the shared helper and
 * {@link #l} a task that fetches a URL into a path and reports to a listener. The caller adds
 * headers or retries and starts it.
 */
public class b {
    private static final b INSTANCE = new b();

    public static b e() {
        return INSTANCE;
    }

    public BaseDownloadTask l(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }
}
