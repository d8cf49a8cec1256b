package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

/**
 * Action type 7: sends the image of extra qrCodePath (a QR code) to the picked user as a file.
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
            FileBean.Cmd.sendFileReq(item.uniqueKey(), path, IMFile.FileType.FILE_TYPE_OFFLINE, 0);
            ToastUtils.showShort(context(), R.string.p_session_group_shared);
        }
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
