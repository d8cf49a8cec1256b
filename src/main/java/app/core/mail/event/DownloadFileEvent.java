package app.core.mail.event;

import java.io.File;

/** EventBus event: a mail attachment finished downloading into file. */
public class DownloadFileEvent {

    private final File file;

    public DownloadFileEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
