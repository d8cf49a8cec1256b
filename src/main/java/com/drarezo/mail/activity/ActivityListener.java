package com.drarezo.mail.activity;

import android.content.Context;

import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.util.ToastUtils;

/**
 * What a mailbox screen is told of the mail work done for its list: a folder that could not be
 * read is reported with a toast.
 */
public class ActivityListener extends MessagingListener {
    private final Context context;

    public ActivityListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void listFoldersFailed(Account account, String message) {
        ToastUtils.showShort(context, R.string.mail_load_failed);
    }
}
