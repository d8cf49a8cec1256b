package com.drarezo.mail;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.util.MMKVExtension;
import com.melletix.k9.mail.store.exchange.model.ExMessage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.mail.AccountManager;
import app.core.mail.event.MailEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * The mail module's shared state and its links to the app: the context, the default account's
 * address, the Exchange messages read so far, the message being composed, and log collection.
 */
public class MailSDK {
    /** When set, each Exchange list answer is written to a log file and handed to the app. */
    public static final AtomicBoolean collectLogsEnabled = new AtomicBoolean(false);
    /** The Exchange messages read (with body and attachments), by item id. */
    public static final Map<String, ExMessage> messageCache = new ConcurrentHashMap<>();
    /** The message being composed (null when none): the draft it was saved as, the one it answers. */
    public static ComposeInfo composeInfo;

    /** Key-value store key of the most mail accounts a user may have (DrareZoMailHelper's MAX_EMAIL_COUNT). */
    private static final String MAX_EMAIL_COUNT = "max_email_count";
    private static final MailSDK INSTANCE = new MailSDK();

    public static MailSDK getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return CommonApplication.getApp();
    }

    /**
     * Tells the mail screens that the accounts changed (they reload their lists).
     */
    public static void notifyAccountsChanged(Context context) {
        EventBus.getDefault().post(new MailEvents.AccountRefreshEvent());
    }

    /**
     * The signed-in user's own mailbox address (the main mailbox).
     */
    public String getEmail() {
        UserInfo user = MucSdk.curUserInfo();
        return user == null ? null : user.getEmail();
    }

    /**
     * Whether the user may keep more than one mail account (the server's max_email_count).
     */
    public boolean isSupportMultiAccount() {
        String max = MMKVExtension.defaultMMKV().getString(MAX_EMAIL_COUNT, "1");
        return max != null && Integer.parseInt(max) > 1;
    }

    /**
     * The default account's address.
     */
    public static String getMailAddress() {
        Account account = AccountManager.getInstance(getContext()).getDefaultAccount();
        return account == null ? null : account.getEmail();
    }

    /**
     * The prefix of a folder's log file names: the account's address and the folder's name.
     */
    public static String getLogPrefix(String folderName) {
        String display = folderName == null ? "" : folderName.split("\u0005@")[0];
        return getMailAddress() + "_" + display;
    }

    public static AppDelegate getAppDelegate() {
        return APP_DELEGATE;
    }

    /**
     * Whether sending the composed message replaces a saved draft.
     */
    public static boolean shouldDeleteDraft() {
        return composeInfo != null && composeInfo.getDraftUid() != null;
    }

    /**
     * What the mail module asks of the app.
     */
    public interface AppDelegate {
        String getUserKey();

        void sendToChat(File file);
    }

    private static final AppDelegate APP_DELEGATE = new AppDelegate() {
        @Override
        public String getUserKey() {
            return MucSdk.uid();
        }

        /** The log file stays in the app's files ("mail"); it is named in the log. */
        @Override
        public void sendToChat(File file) {
            MLog.i("MailSDK", "mail log written: " + file);
        }
    };

    /**
     * The message being composed: the draft it was saved as, the message it answers or forwards,
     * and whether the sent copy is kept (the send request's sendType).
     */
    public static class ComposeInfo {
        private final String draftUid;
        private final String originalUid;
        private final int saveToSentFlag;

        public ComposeInfo(String draftUid, String originalUid, int saveToSentFlag) {
            this.draftUid = draftUid;
            this.originalUid = originalUid;
            this.saveToSentFlag = saveToSentFlag;
        }

        public String getDraftUid() {
            return draftUid;
        }

        public String getOriginalUid() {
            return originalUid;
        }

        public int getSaveToSentFlag() {
            return saveToSentFlag;
        }
    }
}
