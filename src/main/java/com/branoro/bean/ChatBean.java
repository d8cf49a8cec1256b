package com.branoro.bean;

import com.drarezo.MdmHelper;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.log.MLog;
import com.drarezo.util.RxBus;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;

import java.io.File;

import app.core.sdk.base.manager.FileStateStore;
import app.im.transfer.TransferRequest;
import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The chat's file downloads over the IM file socket: starting one for a message, telling where a
 * video message's file stands (on the device, loading, gone from the server, not allowed), and,
 * after each IM login, going on with the downloads that a lost connection left half done.
 */
public final class ChatBean {
    private static final ChatBean INSTANCE = new ChatBean();

    private ChatBean() {
    }

    public static ChatBean getInstance() {
        return INSTANCE;
    }

    /**
     * After an IM login: asks again for the next part of every download still marked as running
     * (its answer was lost with the old connection).
     */
    public static void init() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                for (IMRawColumn row : MessageDao.getInstance().query("SELECT taskId FROM FileState WHERE upload = 0 AND transState = ?",
                        new String[]{FileStateInfo.TRANS_STATE.TRANSING.name()})) {
                    FileBean.downloadFile(row.getString("taskId"), IMFile.FileType.FILE_TYPE_OFFLINE);
                }
            } catch (RuntimeException e) {
                MLog.e(e);
            }
        });
    }

    /**
     * Downloads the message's file over the file socket (Transfer); its end is posted on RxBus as
     * an IMFileEvent whose request carries the message as its tag.
     */
    public void downFile(IMMessage message) {
        Transfer.execute(Transfer.download(message, message).listener(new TransferListener<TransferRequest, TransferStateInfo>() {
            @Override
            public void onStart(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onProcess(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onSuccess(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
                RxBus.getDefault().post(new IMFileEvent(request, IMFileEvent.STATE.DONE));
            }

            @Override
            public void onFail(@NotNull TransferRequest request, @Nullable Throwable t) {
                RxBus.getDefault().post(new IMFileEvent(request, IMFileEvent.STATE.ERROR));
            }

            @Override
            public void onCancel(@NotNull TransferRequest request) {
                RxBus.getDefault().post(new IMFileEvent(request, IMFileEvent.STATE.ERROR));
            }
        }).build());
    }

    /**
     * Where the message's video stands, read off the main thread and given on it.
     */
    public Observable<VideoState> getVideoState(IMMessage message) {
        return Observable.fromCallable(() -> {
            String id = ImMessageFileHelper.id(message);
            FileStateInfo info = id == null ? null : FileStateStore.get().fetchFileInfoByTaskId(id);
            if (info != null && info.transState == FileStateInfo.TRANS_STATE.DONE && new File(info.filePath).exists()) {
                return new VideoState(StateType.EXIST, info.filePath);
            }
            if (info != null && info.transState == FileStateInfo.TRANS_STATE.TRANSING) {
                return new VideoState(StateType.DOWNLOAD, null);
            }
            if (MdmHelper.isFileDownloadLimit()) {
                return new VideoState(StateType.FILE_NO_PERMISSION, null);
            }
            return new VideoState(StateType.NO_EXIST, null);
        }).flatMap(state -> state.stateType != StateType.NO_EXIST ? Observable.just(state)
                : FileBean.checkFileRemoteDelByCache(message).map(deleted -> deleted ? new VideoState(StateType.OUT_OF_DATE, null) : state))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public enum StateType {
        /** on the device, at getVideoPath() */
        EXIST,
        /** not loaded yet */
        NO_EXIST,
        /** loading */
        DOWNLOAD,
        /** the server no longer has it */
        OUT_OF_DATE,
        /** the user's downloads are limited (MDM) */
        FILE_NO_PERMISSION
    }

    public static final class VideoState {
        private final StateType stateType;
        private final String videoPath;

        VideoState(StateType stateType, String videoPath) {
            this.stateType = stateType;
            this.videoPath = videoPath;
        }

        public StateType getStateType() {
            return stateType;
        }

        public String getVideoPath() {
            return videoPath;
        }
    }
}
