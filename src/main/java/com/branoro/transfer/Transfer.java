/*
 * Starts IM file downloads on the RxJava io scheduler and follows them by polling the file state
 * store every 100 ms. Polling stops when the record is DONE or ERROR, when no progress is seen for
 * a minute, or when the task is cancelled. execute adds each task to a shared set that e() walks
 * to cancel them all, and the task leaves the set when run returns. The send protocol is a
 * separate volatile setting that refreshConfig reads from MMKV.
 */
package com.branoro.transfer;

import android.content.Context;
import android.os.SystemClock;

import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.util.MMKVExtension;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.file.FileTaskHelper;
import app.core.sdk.internal.manager.SqGenerator;
import app.im.transfer.TransferRequest;
import io.reactivex.schedulers.Schedulers;

/**
 * IM file transfers over the file socket: a download runs on its own thread and reports its
 * course to the request's listener as the file's state record changes.
 */
public final class Transfer {
    /** A download that moves no byte for this long fails. */
    private static final long IDLE_LIMIT_MS = 60_000;
    /**
     * Holds the tasks between execute and the end of run. It is a concurrent set because io
     * threads remove tasks while e() may be iterating.
     */
    private static final Set<TransferTask> RUNNING = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so that a refreshConfig on one thread is seen on other threads. It stays IMFile
     * until the stored config names IMFileV5.
     */
    private static volatile TransferProtocol fileSendProtocol = TransferProtocol.IMFile;

    private Transfer() {
    }

    public static TransferRequest.Builder download(IMMessage message, Object tag) {
        return new TransferRequest.Builder(message, tag);
    }

    /**
     * Returns at once. All of the listener's calls come from the io thread, so UI work in them
     * must switch threads.
     */
    public static TransferTask execute(TransferRequest request) {
        TransferTask task = new TransferTask();
        RUNNING.add(task);
        Schedulers.io().scheduleDirect(() -> {
            try {
                run(request, task);
            } finally {
                // The finally block drops the task from RUNNING even when a listener or store call
                // throws.
                RUNNING.remove(task);
            }
        });
        return task;
    }

    private static void run(TransferRequest request, TransferTask task) {
        TransferListener<TransferRequest, TransferStateInfo> listener = request.listener;
        String taskId = ImMessageFileHelper.elementFile(request.message).taskId;
        // onStart comes before the taskId check, so a message without a file still gets onStart
        // and then onFail.
        listener.onStart(request, null);
        if (taskId == null) {
            listener.onFail(request, new IOException("the message carries no file"));
            return;
        }
        // Sends the receive request, with a fresh sequence number, only when downloadCheck returns
        // false. Otherwise no request is sent and the loop only polls the record.
        if (!FileBean.downloadCheck(taskId, request.message)) {
            FileBean.Cmd.receiveFileReq(SqGenerator.getInstance().generateSq(), taskId, false);
        }
        // -1 matches no real byte count, so the first record seen counts as progress and is
        // reported through onProcess.
        long moved = -1;
        long movedAt = SystemClock.uptimeMillis();
        while (!task.canceled) {
            FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(taskId);
            if (info != null && info.transState == FileStateInfo.TRANS_STATE.DONE) {
                FileTaskHelper.onFileExists(taskId, info, request.tag, request.message);
                listener.onSuccess(request, new TransferStateInfo(info));
                return;
            }
            if (info != null && info.transState == FileStateInfo.TRANS_STATE.ERROR) {
                listener.onFail(request, new IOException("download failed: " + taskId));
                return;
            }
            // Progress is offset plus dataSize. For example, offset 4096 and dataSize 1024 give
            // 5120, and only a change from the last value resets the idle clock and reports
            // onProcess.
            if (info != null && info.offset + info.dataSize != moved) {
                moved = info.offset + info.dataSize;
                movedAt = SystemClock.uptimeMillis();
                listener.onProcess(request, new TransferStateInfo(info));
            } else if (SystemClock.uptimeMillis() - movedAt > IDLE_LIMIT_MS) {
                listener.onFail(request, new IOException("download stalled: " + taskId));
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a cancel, so the loop exits and onCancel is reported.
                task.cancel();
            }
        }
        // Reached only through cancellation, because DONE, ERROR and a stall all return earlier.
        listener.onCancel(request);
    }

    /** Stops every running transfer (the data erase calls it). */
    public static void e() {
        // Only sets flags. Each running loop notices within one 100 ms poll and reports onCancel
        // from its own thread.
        for (TransferTask task : RUNNING) {
            task.cancel();
        }
    }

    /** Reads the send protocol that the server config stored ("file_send_protocol"). */
    public static void refreshConfig(Context context) {
        // Any value other than the exact name IMFileV5, including a missing key, selects IMFile.
        String protocol = MMKVExtension.defaultMMKV().getString("file_send_protocol", null);
        fileSendProtocol = TransferProtocol.IMFileV5.name().equals(protocol) ? TransferProtocol.IMFileV5 : TransferProtocol.IMFile;
    }

    public static TransferProtocol getFileSendProtocol() {
        return fileSendProtocol;
    }
}
