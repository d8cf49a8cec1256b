/*
 * Runs the client side of file transfer over two lazily connected sockets to the file server, one
 * per direction, with this class listening on both. PacketCodec splits each received frame into a
 * sequence number, a command and a protobuf body, and the frame is then dispatched. Upload answers
 * bind a pending send request to the server's taskId, and pull requests for uploads are answered
 * with file data. File information starts or resumes a download, and each downloaded chunk is
 * written to disk before the next one is requested. State and progress go through the user's file
 * DAO and FileStateStore.
 */
package com.drarezo.im.network.file;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.type.FileCmdType;
import com.drarezo.im.network.SocketClient;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.logger.FileLog;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.file.FileTaskHelper;
import app.core.sdk.message.PacketCodec;
import app.core.sdk.user.UserHelper;
import app.message.CallbackRegistry;
import app.message.ResponseCallback;

/**
 * The two connections to the IM file server (MIMClient.getBuilder().fileServer / filePort): one
 * for uploads (getFileClient) and one for downloads (getFileClientRec), and what they receive:
 * upload answers and the server's pulls of upload data, file information, download chunks.
 */
public final class FileHelper implements SocketClient.Listener {

    private static final int CONNECT_TIMEOUT_MS = 10_000;
    /**
     * Two instances give uploads and downloads separate connections and reader-thread names while
     * sharing the dispatch below.
     */
    private static final FileHelper SEND = new FileHelper("im-file");
    private static final FileHelper REC = new FileHelper("im-file-rec");

    private final String name;
    /**
     * Guarded by client()'s lock and replaced whenever it is found disconnected.
     */
    private SocketClient client;

    private FileHelper(String name) {
        this.name = name;
    }

    /** The upload connection (connected on first use; sending fails when the server is down). */
    public static SocketClient getFileClient() {
        // May return a client whose connect failed; its sendRequest then returns false.
        return SEND.client();
    }

    /** The download connection, or null when the server cannot be reached. */
    public static SocketClient getFileClientRec() {
        SocketClient c = REC.client();
        return c.isConnected() ? c : null;
    }

    /**
     * Synchronized so that concurrent callers do not open two connections. A failed connect is
     * logged and the unconnected client is returned, and the next call tries again.
     */
    private synchronized SocketClient client() {
        if (client == null || !client.isConnected()) {
            client = new SocketClient(name, this);
            try {
                client.connect(MIMClient.getBuilder().fileServer, MIMClient.getBuilder().filePort, CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                FileLog.e("file server unreachable", e);
            }
        }
        return client;
    }

    @Override
    public void onFrame(SocketClient c, byte[] payload) {
        // The header fields are read outside the try, so a body that fails to parse is logged
        // together with its command.
        int sq = PacketCodec.sq(payload);
        FileCmdType cmd = PacketCodec.cmd(payload);
        byte[] body = PacketCodec.body(payload);
        try {
            if (cmd == FileCmdType.IMSendFileRsp) {
                onSendFileRsp(sq, IMFile.IMSendFileRsp.parseFrom(body));
            } else if (cmd == FileCmdType.IMReceiveFileRsp) {
                onReceiveFileRsp(sq, IMFile.IMReceiveFileRsp.parseFrom(body));
            } else if (cmd == FileCmdType.IMFilePullDataReq) {
                IMFile.IMFilePullDataReq req = IMFile.IMFilePullDataReq.parseFrom(body);
                FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(req.getTaskId());
                // Only pulls for a known upload task are answered; any other pull gets no reply.
                if (info != null && info.upload) {
                    FileBean.Cmd.filePullDataRsp(req, info.filePath);
                }
            } else if (cmd == FileCmdType.IMFilePullDataRsp) {
                onChunk(IMFile.IMFilePullDataRsp.parseFrom(body));
            } else if (cmd == FileCmdType.IMFileNotify) {
                IMFile.IMFileNotify notify = IMFile.IMFileNotify.parseFrom(body);
                // Result code 0 marks the task done; any other code marks it as an error.
                UserHelper.get().getFileDao().updateState(notify.getTaskId(),
                        notify.getResultCode() == 0 ? IMFile.ClientFileState.CLIENT_FILE_DONE : IMFile.ClientFileState.CLIENT_FILE_ERROR);
            }
        } catch (InvalidProtocolBufferException | RuntimeException e) {
            FileLog.e("bad file packet " + cmd, e);
        }
    }

    private void onSendFileRsp(int sq, IMFile.IMSendFileRsp rsp) {
        // The path is read first; takeSendRequest is called on both outcomes, with the server's
        // taskId on success or with an id built from sq on refusal.
        String path = UserHelper.get().getFileDao().sendRequestPath(sq);
        if (rsp.getResultCode() != 0) {
            UserHelper.get().getFileDao().takeSendRequest(sq, "failed-" + sq);
            FileTaskHelper.onSendError(path, new IOException("upload refused: " + rsp.getResultCode()));
            return;
        }
        UserHelper.get().getFileDao().takeSendRequest(sq, rsp.getTaskId());
        // The server already has this file, so the task is marked done at once.
        if (rsp.getExists()) {
            UserHelper.get().getFileDao().updateState(rsp.getTaskId(), IMFile.ClientFileState.CLIENT_FILE_DONE);
        }
    }

    /**
     * File information: answers a waiting check, or else starts (or resumes) the download.
     */
    private void onReceiveFileRsp(int sq, IMFile.IMReceiveFileRsp rsp) {
        // A callback registered for this sq means the request was a check. The callback gets true
        // for result 0, and no download starts.
        ResponseCallback<Boolean> callback = CallbackRegistry.takeCallback(sq);
        if (callback != null) {
            callback.callback(rsp.getResultCode() == 0);
            return;
        }
        if (rsp.getResultCode() != 0) {
            FileLog.e("file not on server", rsp.getTaskId());
            return;
        }
        String taskId = rsp.getTaskId();
        // Only the first answer for a taskId creates the record; later answers reuse the stored
        // path and progress.
        if (FileStateStore.get().fetchFileInfoByTaskId(taskId) == null) {
            FileStateInfo info = new FileStateInfo();
            info.taskId = taskId;
            info.fileName = rsp.getFileName();
            info.fileSize = rsp.getFileSize();
            // getName strips directories from the server's name, so "a/b/report.pdf" is stored at
            // downloadDir/taskId/report.pdf.
            info.filePath = new File(new File(FileSDK.getOption().getDownloadDir(), taskId), new File(rsp.getFileName()).getName()).getPath();
            UserHelper.get().getFileDao().saveFileInfo(info);
        }
        if (!FileBean.downloadCheck(taskId)) {
            UserHelper.get().getFileDao().updateState(taskId, IMFile.ClientFileState.CLIENT_FILE_TRANSING);
            FileBean.downloadFile(taskId, IMFile.FileType.FILE_TYPE_OFFLINE);
        }
    }

    /**
     * One downloaded chunk: written at its offset; then the next chunk is asked for, or the task is
     * done.
     */
    private void onChunk(IMFile.IMFilePullDataRsp rsp) {
        // Chunks for unknown tasks are ignored.
        FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(rsp.getTaskId());
        if (info == null) {
            return;
        }
        if (rsp.getResultCode() != 0) {
            UserHelper.get().getFileDao().updateState(info.taskId, IMFile.ClientFileState.CLIENT_FILE_ERROR);
            return;
        }
        byte[] data = rsp.getFileData().toByteArray();
        // Mode "rw" creates the file when it is absent, and seeking to the chunk's own offset
        // places the data correctly whatever order the chunks arrive in.
        try (RandomAccessFile out = new RandomAccessFile(info.filePath, "rw")) {
            out.seek(rsp.getOffset());
            out.write(data);
        } catch (IOException e) {
            FileLog.e("write chunk failed", info.taskId, e);
            UserHelper.get().getFileDao().updateState(info.taskId, IMFile.ClientFileState.CLIENT_FILE_ERROR);
            return;
        }
        // Counts the bytes from the record's offset to this chunk's end. For example, with offset
        // 0 and fileSize 120000, a 50000-byte chunk at 0 gives 50000 and the next chunk is
        // requested, while a 20000-byte chunk at 100000 gives 120000 and the task is done.
        info.dataSize = rsp.getOffset() + data.length - info.offset;
        if (info.offset + info.dataSize >= info.fileSize) {
            info.transState = FileStateInfo.TRANS_STATE.DONE;
            UserHelper.get().getFileDao().saveFileInfo(info);
            FileTaskHelper.onFileExists(info.taskId, info, null, null);
        } else {
            info.transState = FileStateInfo.TRANS_STATE.TRANSING;
            // Saved before the next request goes out, so the stored progress is current when that
            // request is sent.
            UserHelper.get().getFileDao().saveFileInfo(info);
            FileBean.downloadFile(info.taskId, IMFile.FileType.FILE_TYPE_OFFLINE);
        }
    }

    /**
     * Nothing reconnects here: after close, isConnected is false, so client() builds a new
     * connection on its next call.
     */
    @Override
    public void onClosed(SocketClient c, IOException cause) {
        // the next use connects again
    }
}
