/*
 * Sends an image file as a picture message to one picked user, then closes the chooser. The path
 * comes from the intent, and the message is built for the chat between the signed-in user and the
 * pick. The file is sent on an io thread, and the outcome is shown as a toast on the main thread.
 * An empty or missing path skips the send but still finishes.
 */
package com.drarezo.contacts.choose.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatFragment;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

import java.io.File;

import app.core.chat.session.sid.SidManager2;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Action type 7: sends the image of extra qrCodePath (a QR code) to the chat with the picked user
 * as a picture message.
 */
public class ShareImageHandler extends SelectHandler {

    public ShareImageHandler(ChooseEnv env) {
        super(env);
    }

    @Override
    public int requestCode() {
        return 7;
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
        String path = intent.getStringExtra("qrCodePath");
        if (!TextUtils.isEmpty(path)) {
            // the image goes to the chat with the picked user as a picture message
            String uid = item.uniqueKey();
            // The chat session id is looked up from the signed-in user's uid and the picked key,
            // which for user picks is the uid.
            IMMessage message = V5ChatFragment.newMessage(SidManager2.getInstance().getChatSid(MucSdk.uid(), uid), uid,
                    MIMClient.getAppKey(), MessageType.SubType.MESSAGE_CHAT_IMAGE);
            // The application context is captured for the toasts because the activity is finished
            // below before the send completes.
            Context app = context().getApplicationContext();
            Observable.fromCallable(() -> V5ChatFragment.sendFileMessage(message, new File(path), uid, 0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sent -> ToastUtils.showShort(app, sent ? R.string.p_session_group_shared : R.string.p_session_chat_send_failed), e -> {
                        MLog.e(e);
                        ToastUtils.showShort(app, R.string.p_session_chat_send_failed);
                    });
        }
        // Runs right after the send is scheduled, not when it ends, so the result is only ever
        // reported by toast.
        context().finish();
    }

    @Override
    public void handleResult(@Nullable Bundle bundle) {
    }

    @Override
    public boolean onlySelectUser() {
        return true;
    }
}
