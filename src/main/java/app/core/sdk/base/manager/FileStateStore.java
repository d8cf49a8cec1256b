/*
 * Looks up one file task by its taskId through MessageDao's raw query and builds a new
 * FileStateInfo from the first matching row. The row's values come back as text keyed by column
 * name, so each field is converted through the IMRawColumn getters.
 */
package app.core.sdk.base.manager;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMRawColumn;

import java.util.List;

import app.data.manager.MessageDao;

/**
 * Reads the state of file tasks (the FileState table that FileDao writes).
 */
public final class FileStateStore {

    private static final FileStateStore INSTANCE = new FileStateStore();

    public static FileStateStore get() {
        return INSTANCE;
    }

    public FileStateInfo fetchFileInfoByTaskId(String taskId) {
        List<IMRawColumn> rows = MessageDao.getInstance().query("SELECT * FROM FileState WHERE taskId = ?", new String[]{taskId});
        // When no row matches the taskId, null is returned, so callers must check the result
        // before reading it.
        if (rows.isEmpty()) {
            return null;
        }
        IMRawColumn r = rows.get(0);
        FileStateInfo info = new FileStateInfo();
        info.taskId = r.getString("taskId");
        info.orgTaskId = r.getString("orgTaskId");
        info.filePath = r.getString("filePath");
        info.fileName = r.getString("fileName");
        info.fileSize = r.getLong("fileSize");
        info.dataSize = r.getLong("dataSize");
        info.offset = r.getLong("offset");
        // Only a stored 1 counts as true, and any other number gives false.
        info.upload = r.getInt("upload") == 1;
        // The stored text must name a TRANS_STATE constant, or valueOf throws
        // IllegalArgumentException.
        info.transState = FileStateInfo.TRANS_STATE.valueOf(r.getString("transState"));
        return info;
    }
}
