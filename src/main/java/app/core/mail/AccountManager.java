package app.core.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarezo.mail.Account;
import com.drarezo.mail.mailstore.LocalStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.core.mail.event.EventBridge;
import app.core.mail.event.MailEvents;
import app.core.mail.util.EmailUtils;

/**
 * The mail accounts on this device and which one is the default (the one the mail screens show),
 * kept as JSON in the app's preferences. An account is found by its key, the normalized address.
 */
public class AccountManager {
    private static final String PREFS = "mail_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_DEFAULT = "default_uuid";
    private static AccountManager instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final List<Account> accounts;

    private AccountManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<Account> stored = gson.fromJson(preferences.getString(KEY_ACCOUNTS, "[]"), new TypeToken<List<Account>>() {
        }.getType());
        accounts = stored == null ? new ArrayList<>() : stored;
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(accounts);
    }

    /**
     * The account of this key (EmailUtils.normalize of its address); null when none.
     */
    public synchronized Account findAccount(String key) {
        for (Account account : accounts) {
            if (EmailUtils.normalize(account.getEmail()).equals(key)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The default account (the first one when none was chosen); null without accounts.
     */
    public synchronized Account getDefaultAccount() {
        String uuid = preferences.getString(KEY_DEFAULT, null);
        for (Account account : accounts) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public synchronized void setDefaultAccount(Account account) {
        preferences.edit().putString(KEY_DEFAULT, account.getUuid()).apply();
    }

    /**
     * Stores the account (replacing the one of the same uuid, or of the same address).
     */
    public synchronized void save(Account account) {
        for (int i = 0; i < accounts.size(); i++) {
            Account stored = accounts.get(i);
            if (stored.getUuid().equals(account.getUuid())
                    || EmailUtils.normalize(stored.getEmail()).equals(EmailUtils.normalize(account.getEmail()))) {
                accounts.set(i, account);
                persist();
                return;
            }
        }
        accounts.add(account);
        persist();
    }

    /**
     * Removes the account and what is held of its mail, and tells the mail screens
     * (MailEvents.AccountDeletedEvent on the EventBridge).
     */
    public synchronized void removeAccount(Account account) {
        if (account == null) {
            return;
        }
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getUuid().equals(account.getUuid())) {
                accounts.remove(i);
            }
        }
        if (account.getUuid().equals(preferences.getString(KEY_DEFAULT, null))) {
            preferences.edit().remove(KEY_DEFAULT).apply();
        }
        LocalStore.removeInstance(account);
        persist();
        EventBridge.getInstance().post(new MailEvents.AccountDeletedEvent());
    }

    private void persist() {
        preferences.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
    }
}
