package com.drarezo.mail.activity;

import android.content.Context;

import com.drarezo.base.BaseActivity;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.LocalFolder;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

/**
 * A folder as the folder lists show it: its name, the name shown and its unread count.
 */
public class FolderInfoHolder {
    public final String name;
    public final String displayName;
    public final int unreadCount;

    public FolderInfoHolder(BaseActivity<?> activity, LocalFolder folder, Account account, int unreadCount) {
        this.name = folder.getName();
        this.displayName = getDisplayName(activity, account, folder.getName());
        this.unreadCount = unreadCount;
    }

    /**
     * The name shown for a folder: an Exchange folder's display part ("name\u0005@id"), the
     * account's IMAP inbox by its translated name, else the name itself.
     */
    public static String getDisplayName(Context context, Account account, String name) {
        if (name == null) {
            return "";
        }
        if (name.contains(ExchangeStore.FOLDER_ID_SEPARATOR)) {
            return name.split(ExchangeStore.FOLDER_ID_SEPARATOR)[0];
        }
        if (name.equals(account.getInboxFolderName())) {
            return context.getString(R.string.mail_folder_inbox);
        }
        return name;
    }
}
