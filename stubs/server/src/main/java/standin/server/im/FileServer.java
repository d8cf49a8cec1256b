/*
 * Part of the stand-in for the IM server (see ImPart): the file socket. Frames as the chat socket
 * (Frames), each payload the sq (4 bytes), the command (2 bytes, as the client's FileCmdType
 * numbers them) and an IMFile protobuf message. Uploads: IMSendFileReq is answered with a task id
 * (or with exists=true when a complete file of the same MD5 is held), then the server pulls the
 * data in chunks (IMFilePullDataReq / IMFilePullDataRsp) and ends with IMFileNotify, checking the
 * MD5. Downloads: IMReceiveFileReq gets the file's information, and each IMFilePullDataReq a chunk.
 * Files are held in memory.
 */
package standin.server.im;

import com.drarezo.im.api.model.IMFile;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class FileServer {
    static final int SEND_FILE_REQ = 1;
    static final int SEND_FILE_RSP = 2;
    static final int RECEIVE_FILE_REQ = 3;
    static final int RECEIVE_FILE_RSP = 4;
    static final int PULL_DATA_REQ = 5;
    static final int PULL_DATA_RSP = 6;
    static final int FILE_NOTIFY = 7;

    static final int CHUNK = 50000;

    static final class StoredFile {
        final String taskId;
        final String name;
        final long size;
        final String md5;
        final String owner;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        volatile boolean complete;

        StoredFile(String taskId, String name, long size, String md5, String owner) {
            this.taskId = taskId;
            this.name = name;
            this.size = size;
            this.md5 = md5;
            this.owner = owner;
        }
    }

    private ServerSocket serverSocket;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);
    private final AtomicInteger sqs = new AtomicInteger(2_000_000);
    /** The open connections, which a stop drops. */
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    connections.add(s);
                    Thread reader = new Thread(() -> serve(s), "im-file-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-file-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
            for (Socket s : connections) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    StoredFile file(String taskId) {
        return files.get(taskId);
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                ByteBuffer payload = ByteBuffer.wrap(Frames.read(in));
                int sq = payload.getInt();
                int cmd = payload.getShort();
                byte[] body = new byte[payload.remaining()];
                payload.get(body);
                handle(s, sq, cmd, body);
            }
        } catch (IOException | RuntimeException e) {
            // connection closed, or a packet that is not one of ours
        }
        connections.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Socket s, int sq, int cmd, byte[] body) throws IOException {
        switch (cmd) {
            case SEND_FILE_REQ: {
                IMFile.IMSendFileReq req = IMFile.IMSendFileReq.parseFrom(body);
                StoredFile same = null;
                for (StoredFile f : files.values()) {
                    if (f.complete && f.md5.equals(req.getFileMd5()) && f.size == req.getFileSize()) {
                        same = f;
                    }
                }
                if (same != null) {
                    send(s, sq, SEND_FILE_RSP, IMFile.IMSendFileRsp.newBuilder().setTaskId(same.taskId).setExists(true).build());
                    return;
                }
                if (req.getFileSize() < 0 || req.getFileName().isEmpty()) {
                    send(s, sq, SEND_FILE_RSP, IMFile.IMSendFileRsp.newBuilder().setResultCode(1).build());
                    return;
                }
                StoredFile f = new StoredFile("f" + ids.incrementAndGet(), req.getFileName(), req.getFileSize(), req.getFileMd5(), req.getFromUserId());
                files.put(f.taskId, f);
                send(s, sq, SEND_FILE_RSP, IMFile.IMSendFileRsp.newBuilder().setTaskId(f.taskId).build());
                pullNext(s, f);
                return;
            }
            case PULL_DATA_RSP: {
                IMFile.IMFilePullDataRsp rsp = IMFile.IMFilePullDataRsp.parseFrom(body);
                StoredFile f = files.get(rsp.getTaskId());
                if (f == null || f.complete || rsp.getOffset() != f.data.size()) {
                    return;
                }
                if (rsp.getResultCode() != 0) {
                    files.remove(f.taskId);
                    send(s, sqs.incrementAndGet(), FILE_NOTIFY, IMFile.IMFileNotify.newBuilder().setTaskId(f.taskId).setResultCode(rsp.getResultCode()).build());
                    return;
                }
                f.data.write(rsp.getFileData().toByteArray());
                pullNext(s, f);
                return;
            }
            case RECEIVE_FILE_REQ: {
                IMFile.IMReceiveFileReq req = IMFile.IMReceiveFileReq.parseFrom(body);
                StoredFile f = files.get(req.getTaskId());
                IMFile.IMReceiveFileRsp.Builder rsp = IMFile.IMReceiveFileRsp.newBuilder().setTaskId(req.getTaskId());
                if (f == null || !f.complete) {
                    rsp.setResultCode(1);
                } else {
                    rsp.setFileName(f.name).setFileSize(f.size).setFileMd5(f.md5);
                }
                send(s, sq, RECEIVE_FILE_RSP, rsp.build());
                return;
            }
            case PULL_DATA_REQ: {
                IMFile.IMFilePullDataReq req = IMFile.IMFilePullDataReq.parseFrom(body);
                StoredFile f = files.get(req.getTaskId());
                IMFile.IMFilePullDataRsp.Builder rsp = IMFile.IMFilePullDataRsp.newBuilder()
                        .setTaskId(req.getTaskId()).setUserId(req.getUserId()).setOffset(req.getOffset());
                if (f == null || !f.complete || req.getOffset() < 0 || req.getOffset() > f.size || req.getDataSize() < 0) {
                    rsp.setResultCode(1);
                } else {
                    byte[] all = f.data.toByteArray();
                    int size = (int) Math.min(Math.min(req.getDataSize(), CHUNK), f.size - req.getOffset());
                    rsp.setFileData(ByteString.copyFrom(all, (int) req.getOffset(), size));
                }
                send(s, sq, PULL_DATA_RSP, rsp.build());
                return;
            }
            default:
                // other commands are the server's own
        }
    }

    /**
     * Asks the uploader for the next chunk, or ends the upload when all bytes are in.
     */
    private void pullNext(Socket s, StoredFile f) throws IOException {
        long have = f.data.size();
        if (have < f.size) {
            int size = (int) Math.min(CHUNK, f.size - have);
            send(s, sqs.incrementAndGet(), PULL_DATA_REQ, IMFile.IMFilePullDataReq.newBuilder()
                    .setTaskId(f.taskId).setUserId(f.owner).setOffset(have).setDataSize(size).build());
            return;
        }
        boolean intact = md5(f.data.toByteArray()).equalsIgnoreCase(f.md5);
        if (intact) {
            f.complete = true;
        } else {
            files.remove(f.taskId);
        }
        send(s, sqs.incrementAndGet(), FILE_NOTIFY, IMFile.IMFileNotify.newBuilder().setTaskId(f.taskId).setResultCode(intact ? 0 : 2).build());
    }

    private static void send(Socket s, int sq, int cmd, MessageLite message) throws IOException {
        byte[] body = message.toByteArray();
        ByteBuffer payload = ByteBuffer.allocate(6 + body.length);
        payload.putInt(sq).putShort((short) cmd).put(body);
        if (!Frames.write(s, payload.array())) {
            throw new IOException("connection closed");
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
