/*
 * Maps file-socket command numbers to constants both ways: getCmd gives the number, and
 * valueOf(int) scans the constants for it.
 */
package com.drarezo.im.api.type;

/**
 * Command numbers of the packets on the file socket (see PacketCodec).
 */
public enum FileCmdType {
    IMSendFileReq(1),
    IMSendFileRsp(2),
    IMReceiveFileReq(3),
    IMReceiveFileRsp(4),
    IMFilePullDataReq(5),
    IMFilePullDataRsp(6),
    IMFileNotify(7);

    private final int cmd;

    FileCmdType(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * An unknown number gives null, so callers must check before use.
     */
    public static FileCmdType valueOf(int cmd) {
        for (FileCmdType t : values()) {
            if (t.cmd == cmd) {
                return t;
            }
        }
        return null;
    }
}
