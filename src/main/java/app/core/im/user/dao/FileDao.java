package app.core.im.user.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMRawColumn;

import java.util.List;

import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;

/**
 * The FileState and FileSendRequest tables: the state of each file task, and the uploads waiting
 * for the server to give them a task id.
 */
public final class FileDao {

    private SQLiteDatabase db() {
        return UserHelper.get().getDatabase();
    }

    public void saveFileInfo(FileStateInfo info) {
        ContentValues v = new ContentValues();
        v.put("taskId", info.taskId);
        v.put("orgTaskId", info.orgTaskId);
        v.put("filePath", info.filePath);
        v.put("fileName", info.fileName);
        v.put("fileSize", info.fileSize);
        v.put("dataSize", info.dataSize);
        v.put("offset", info.offset);
        v.put("upload", info.upload ? 1 : 0);
        v.put("transState", info.transState.name());
        db().insertWithOnConflict("FileState", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateState(String taskId, IMFile.ClientFileState state) {
        ContentValues v = new ContentValues();
        v.put("transState", toTransState(state).name());
        db().update("FileState", v, "taskId = ?", new String[]{taskId});
    }

    /**
     * The task id the file had where it was first sent (a forwarded file keeps its original).
     */
    public String getOrgTaskId(String taskId) {
        List<IMRawColumn> rows = MessageDao.getInstance().query("SELECT orgTaskId FROM FileState WHERE taskId = ?", new String[]{taskId});
        String org = rows.isEmpty() ? null : rows.get(0).getString("orgTaskId");
        return org == null || org.isEmpty() ? taskId : org;
    }

    /**
     * Keeps an upload request until the server's answer (with the same sq) gives its task id.
     */
    public void saveSendRequest(int sq, String filePath, IMFile.IMSendFileReq req) {
        ContentValues v = new ContentValues();
        v.put("sq", sq);
        v.put("filePath", filePath);
        v.put("fileName", req.getFileName());
        v.put("fileMd5", req.getFileMd5());
        v.put("toId", req.getToUserId());
        v.put("fileSize", req.getFileSize());
        db().insertWithOnConflict("FileSendRequest", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The upload waiting for the answer sq, now task taskId: its FileState row (or null when no
     * upload waits for sq).
     */
    public FileStateInfo takeSendRequest(int sq, String taskId) {
        List<IMRawColumn> rows = MessageDao.getInstance().query("SELECT * FROM FileSendRequest WHERE sq = ?", new String[]{String.valueOf(sq)});
        if (rows.isEmpty()) {
            return null;
        }
        IMRawColumn r = rows.get(0);
        db().delete("FileSendRequest", "sq = ?", new String[]{String.valueOf(sq)});
        FileStateInfo info = new FileStateInfo();
        info.taskId = taskId;
        info.filePath = r.getString("filePath");
        info.fileName = r.getString("fileName");
        info.fileSize = r.getLong("fileSize");
        info.upload = true;
        info.transState = FileStateInfo.TRANS_STATE.TRANSING;
        saveFileInfo(info);
        return info;
    }

    public String sendRequestPath(int sq) {
        List<IMRawColumn> rows = MessageDao.getInstance().query("SELECT filePath FROM FileSendRequest WHERE sq = ?", new String[]{String.valueOf(sq)});
        return rows.isEmpty() ? null : rows.get(0).getString("filePath");
    }

    private static FileStateInfo.TRANS_STATE toTransState(IMFile.ClientFileState state) {
        switch (state) {
            case CLIENT_FILE_TRANSING:
                return FileStateInfo.TRANS_STATE.TRANSING;
            case CLIENT_FILE_DONE:
                return FileStateInfo.TRANS_STATE.DONE;
            case CLIENT_FILE_ERROR:
                return FileStateInfo.TRANS_STATE.ERROR;
            default:
                return FileStateInfo.TRANS_STATE.PREPARATION;
        }
    }
}
