package com.branoro.bean;

import com.drarezo.MdmHelper;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.log.MLog;

import java.io.File;

import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.internal.manager.SqGenerator;
import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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
     * Asks the file server for the message's file; the download then runs on the file socket.
     */
    public void downFile(IMMessage message) {
        FileBean.Cmd.receiveFileReq(SqGenerator.getInstance().generateSq(), ImMessageFileHelper.id(message), false);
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
