/*
 * Sends the file named by extra "file" to the one user picked. handleSingleSelect shows the file's
 * name, size and extension in a dialog whose buttons cancel, upload and send through send(), or
 * start an online transfer. For the online way, the handler keeps the path in onlinePath and
 * registers on EventBus, so that onEvent can match a FileErrorEvent for that path and show a
 * failure toast. handleResult does nothing, so only single picks are acted on.
 */
package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatFragment;
import com.drarezo.start.bean.ChooseWpsSendBean;
import com.drarezo.start.fragment.ChooseWpsSendFragment;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;
import com.branoro.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

import app.core.chat.session.sid.SidManager2;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Action type 10: sends the file of extra "file" to the picked user. ChooseWpsSendFragment shows
 * the file and asks how: sent (uploaded, then a file message in the chat with the user), sent
 * online (handed to the user directly on the file socket) or not at all.
 */
public class SendFileHandler extends SelectHandler {
    /**
     * Path of the file being sent online; onEvent ignores errors for any other path.
     */
    private String onlinePath;

    public SendFileHandler(ChooseEnv env) {
        super(env);
    }

    @Override
    public int requestCode() {
        return 10;
    }

    @Nullable
    @Override
    public String title() {
        return context().getString(R.string.p_session_group_share_to);
    }

    @Override
    public boolean supportFileTransfer() {
        return true;
    }

    @Override
    public void handleSingleSelect(SelectedItem item, Intent intent) {
        String path = intent.getStringExtra("file");
        // Without a file there is nothing to send, so the chooser closes before any dialog.
        if (TextUtils.isEmpty(path)) {
            context().finish();
            return;
        }
        File file = new File(path);
        ArrayList<ChooseWpsSendBean> files = new ArrayList<>();
        // The file length is formatted for display; a path that doesn't exist gives length 0.
        files.add(new ChooseWpsSendBean(file.getName(), FileUtil.formatFileSize(file.length()), FileUtil.getExtensionName(file.getName())));
        ChooseWpsSendFragment dialog = ChooseWpsSendFragment.Companion.get();
        dialog.setOnData(files).setOnClickListener(new ChooseWpsSendFragment.OnClickListener() {
            @Override
            public void cancel() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onSend() {
                dialog.dismissAllowingStateLoss();
                send(item.uniqueKey(), file);
            }

            @Override
            public void onSendOnLine() {
                dialog.dismissAllowingStateLoss();
                onlinePath = file.getPath();
                // Registered before the request, so an error posted for this path can already be
                // received.
                EventBus.getDefault().register(SendFileHandler.this);
                FileBean.Cmd.sendFileReq(item.uniqueKey(), file.getPath(), IMFile.FileType.FILE_TYPE_ONLINE, 0);
                ToastUtils.showShort(context(), R.string.p_session_group_shared);
                // The chooser closes right after the request; a failure is reported only through
                // onEvent.
                context().finish();
            }
        }).show(context().getSupportFragmentManager());
    }

    /** Uploads the file, then sends it in a file message of the chat with uid. */
    private void send(String uid, File file) {
        // The one-to-one chat sid is derived from the signed-in uid and the picked uid.
        String sid = SidManager2.getInstance().getChatSid(MucSdk.uid(), uid);
        Observable.fromCallable(() -> V5ChatFragment.sendFileTo(sid, uid, MucSdk.appKey(), file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    // The boolean from sendFileTo chooses the toast; either way, and on an error,
                    // the chooser closes.
                    ToastUtils.showShort(context(), sent ? R.string.p_session_group_shared : R.string.p_session_chat_send_failed);
                    context().finish();
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(context(), R.string.p_session_chat_send_failed);
                    context().finish();
                });
    }

    /** The online sending of the file failed (posted on a file thread; the tip shows on the main thread). */
    @Subscribe
    public void onEvent(FileErrorEvent event) {
        if (TextUtils.equals(onlinePath, event.getFilePath())) {
            // Unregisters after the first matching error, so one error gives one toast.
            EventBus.getDefault().unregister(this);
            // The event may arrive off the main thread, so the toast goes through runOnUiThread.
            context().runOnUiThread(() -> ToastUtils.showShort(context(), R.string.p_session_chat_send_failed));
        }
    }

    @Override
    public void handleResult(@Nullable Bundle bundle) {
    }

    @Override
    public boolean onlySelectUser() {
        return true;
    }
}
