package com.drarezo.im.api.model;

/**
 * The transfer state of one file task (an upload or a download on the file socket), as the
 * FileState table keeps it. offset + dataSize is the next byte to fetch.
 */
public class FileStateInfo {

    public enum TRANS_STATE {
        PREPARATION, TRANSING, PAUSE, DONE, ERROR
    }

    public String taskId;
    public String orgTaskId;
    public String filePath;
    public String fileName;
    public long fileSize;
    public long dataSize;
    public long offset;
    public boolean upload;
    public TRANS_STATE transState = TRANS_STATE.PREPARATION;
}
