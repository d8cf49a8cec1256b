package com.drarezo.im.api.type;

/**
 * Result codes of a file data chunk (IMFilePullDataRsp.resultCode).
 */
public final class PullFileDataResultCode {
    public static final int SUCCESS = 0;
    public static final int FILE_NOT_EXIST = 1;
    public static final int READ_ERROR = 2;

    private PullFileDataResultCode() {
    }
}
