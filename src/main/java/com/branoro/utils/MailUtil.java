package com.branoro.utils;

import android.content.Context;

import com.drarezo.base.BaseActivity;
import com.drarezo.mail.Account;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.melletix.k9.mail.Address;

import app.core.mail.AccountManager;
import app.core.mail.message.compose.DraftLauncher;

/**
 * Mail to an organisation user from their card: in the app's own mail, as the Workplace's Mail
 * tile opens it (ModuleUIHelper.openMail).
 */
public final class MailUtil {
    private MailUtil() {
    }

    /**
     * Whether the app's mail can be used from context: a screen of the app that can show it (the
     * Mail tile's test).
     */
    public static boolean hasMailAccess(Context context) {
        return context instanceof BaseActivity;
    }

    /**
     * Opens a new mail of the default mail account to the user cn at mail; with no mail account
     * yet, the Mail tile's way to one (adding it).
     */
    public static void sendMail(Context context, String cn, String mail) {
        Account account = AccountManager.getInstance(context).getDefaultAccount();
        if (account == null) {
            DrareZoMailHelper.Companion.getInstance().openDefaultMailAccount(context, true);
            return;
        }
        DraftLauncher.compose(context, account, new Address(mail, cn));
    }
}
