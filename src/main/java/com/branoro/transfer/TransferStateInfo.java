package com.branoro.transfer;

import com.drarezo.im.api.model.FileStateInfo;

/** Where a transfer stands: its file and the bytes moved so far. */
public class TransferStateInfo {
    private final FileStateInfo info;

    TransferStateInfo(FileStateInfo info) {
        this.info = info;
    }

    public String getFilePath() {
        return info.filePath;
    }

    public long getCurrentSize() {
        return info.offset + info.dataSize;
    }

    public long getTotalSize() {
        return info.fileSize;
    }
}
