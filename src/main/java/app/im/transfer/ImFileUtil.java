/*
 * Decides whether a message's file is usable on the device by following the task id of its file
 * element to the stored transfer state.
 */
package app.im.transfer;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;

import java.io.File;

import app.core.sdk.base.manager.FileStateStore;

public final class ImFileUtil {

    private ImFileUtil() {
    }

    /** Whether the message's file is already complete on the device. */
    public static boolean isFileAvailable(IMMessage message) {
        String taskId = ImMessageFileHelper.elementFile(message).taskId;
        FileStateInfo info = taskId == null ? null : FileStateStore.get().fetchFileInfoByTaskId(taskId);
        // A missing file has length 0, so it passes only when fileSize is 0; a partly written file
        // fails the size match.
        return info != null && info.transState == FileStateInfo.TRANS_STATE.DONE
                && info.filePath != null && new File(info.filePath).length() == info.fileSize;
    }
}
