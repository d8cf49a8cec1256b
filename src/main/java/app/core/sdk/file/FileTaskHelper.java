package app.core.sdk.file;

import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.imfile.api.logger.FileLog;

import org.greenrobot.eventbus.EventBus;

import app.data.manager.MessageDao;

/**
 * Ends of file tasks: a file found complete on the device, or an upload that could not start.
 */
public final class FileTaskHelper {

    /** The localExt key of a message's downloaded file. */
    public static final String LOCAL_PATH = "localPath";

    private FileTaskHelper() {
    }

    /**
     * The file of task is complete on the device: the message (when given) records its path.
     */
    public static void onFileExists(String task, FileStateInfo info, Object tag, IMMessage message) {
        FileLog.i("file complete " + info.filePath, task);
        if (message != null && message.getMid() != null) {
            message.setLocalExtValue(LOCAL_PATH, info.filePath);
            MessageDao.getInstance().createOrUpdateForNotify(message);
        }
    }

    public static void onSendError(String filePath, Exception e) {
        FileLog.e("upload failed " + filePath, e);
        EventBus.getDefault().post(new FileErrorEvent(filePath, e));
    }
}
