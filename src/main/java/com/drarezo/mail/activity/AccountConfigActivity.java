/*
 * Reads the Account passed in the intent and shows four lines about it: the name of the backend
 * configuration the account was made from, its address, and its incoming and outgoing servers. The
 * configuration name comes from the JSON kept in the account's extras. Each server line is built
 * from the account's store or transport URI.
 */
package com.drarezo.mail.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drarezo.mail.Account;
import com.drarezo.mail.MailConfig;
import com.drarezo.mail.R;
import com.drarezo.util.ToastUtils;
import com.google.gson.Gson;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;

import app.core.mail.account.AccountFactory;

/**
 * Shows the server settings of one account (extra "extra_account"): the backend configuration it
 * was made from, its address, and its incoming and outgoing servers.
 */
public class AccountConfigActivity extends BaseMailActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_account_config);
        // The account arrives as a Serializable extra under AccountDetailActivity's key, so the
        // screen opening this one must put it there.
        Account account = (Account) getIntent().getSerializableExtra(AccountDetailActivity.EXTRA_ACCOUNT);
        // With no account there is nothing to show, so the screen reports it and closes before any
        // view is filled.
        if (account == null) {
            ToastUtils.showShort(this, "account empty");
            finish();
            return;
        }
        setToolbarTitle(R.string.mail_account_config);
        // When the extra holds no JSON, Gson gives null, and the name line then shows an empty
        // name.
        MailConfig config = new Gson().fromJson(account.getExtra(AccountFactory.EXTRA_CONFIG), MailConfig.class);
        ((TextView) findViewById(R.id.tv_config_name)).setText(getString(R.string.mail_config_name, config == null ? "" : config.getName()));
        ((TextView) findViewById(R.id.tv_config_email)).setText(getString(R.string.mail_config_email, account.getEmail()));
        ((TextView) findViewById(R.id.tv_config_incoming)).setText(getString(R.string.mail_config_incoming, describe(account.getStoreUri())));
        ((TextView) findViewById(R.id.tv_config_outgoing)).setText(getString(R.string.mail_config_outgoing, describe(account.getTransportUri())));
    }

    /**
     * "type host:port (security)".
     */
    private static String describe(String uri) {
        ServerSettings settings = RemoteStore.decodeStoreUri(uri);
        // Joins the decoded parts; for example, type imap, host h and port 993 give "imap h:993 ("
        // followed by the security value and ")".
        return settings.type + " " + settings.host + ":" + settings.port + " (" + settings.connectionSecurity + ")";
    }
}
