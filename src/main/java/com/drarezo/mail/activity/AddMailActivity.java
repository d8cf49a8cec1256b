/*
 * Runs the mail login form. When the screen opens, it fetches the backend's server configurations,
 * chooses one, and only after that fetches the user's backend accounts that this device does not
 * have yet. The form enables login only when both fields hold text. A picked backend account fills
 * the address, the decoded password and its matching configuration. Login converts the chosen
 * configuration into the module's MailConfig and hands everything to DrareZoMailHelper with the
 * mode and flag that fit this screen. The screen closes when a close or account-switch event
 * arrives.
 */
package com.drarezo.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drarezo.base.BaseActivity;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mail.MailConfig;
import com.drarezo.mail.R;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.branoro.map.sdk.rest.result.MailAccountData;

import java.util.ArrayList;
import java.util.List;

import app.core.mail.AccountManager;
import app.core.mail.event.MailEvents;
import app.core.mail.util.EmailUtils;
import app.core.mail.util.PasswordCodec;
import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Logs a mail account in: the user picks one of the backend's mail server configurations, enters
 * the address and password (or picks one of the mail accounts the backend holds for the user that
 * this device does not have yet), and DrareZoMailHelper checks the servers and registers the
 * account. EXTRA_MODE 1 (from the account management screen) adds an account and comes back;
 * otherwise (0: again after a failed auto-login) the mailbox opens.
 */
public class AddMailActivity extends BaseMailActivity {
    /**
     * Intent key for the screen's mode; its value is MODE_ADD or 0, and 0 is also used when the
     * key is absent.
     */
    public static final String EXTRA_MODE = "EXTRA_MODE";
    /** EXTRA_MODE of the account management screen: one more account, the mailbox stays closed. */
    public static final int MODE_ADD = 1;

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    public TextInputEditText usernameET;
    public TextInputEditText passwordET;
    public Button loginBtn;
    public ImageButton userClearBtn;
    public ImageButton pwdClearBtn;
    public ImageButton pwdShowBtn;
    public ImageView configDropDown;
    public TextView curConfigName;
    public View config_selector;
    public LinearLayout mLlOtherMailLay;
    public RecyclerView mAccountRecyclerView;

    /**
     * The mode read from the intent, kept so that onShowAutoLoginFail can reopen this screen in
     * the same mode.
     */
    private int mode;
    /**
     * The configurations last fetched, in backend order; the dialog's item indexes refer to this
     * order.
     */
    private final List<com.branoro.map.sdk.rest.result.MailConfig> configs = new ArrayList<>();
    /**
     * Stays null until a fetch returns at least one configuration; login refuses to run while it
     * is null.
     */
    private com.branoro.map.sdk.rest.result.MailConfig curConfig;
    private BaseQuickAdapter<MailAccountData, BaseViewHolder> otherAccounts;

    /**
     * After a failed automatic login: the user logs in here by hand (in the mode of the screen that
     * failed, when it was this one).
     */
    public static void onShowAutoLoginFail(BaseActivity<?> activity) {
        Intent intent = new Intent(activity, AddMailActivity.class);
        // Only a failure raised from this screen carries its mode over, so an add-mode attempt
        // reopens in add mode; a failure from any other screen opens mode 0.
        intent.putExtra(EXTRA_MODE, activity instanceof AddMailActivity ? ((AddMailActivity) activity).mode : 0);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mail);
        ButterKnife.bind(this);
        // The mode defaults to 0 (open the mailbox) when the extra is missing.
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        setToolbarTitle(mode == MODE_ADD ? R.string.mail_add_account : R.string.mail_login);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userClearBtn.setVisibility(TextUtils.isEmpty(usernameET.getText()) ? View.GONE : View.VISIBLE);
                pwdClearBtn.setVisibility(TextUtils.isEmpty(passwordET.getText()) ? View.GONE : View.VISIBLE);
                loginBtn.setEnabled(!TextUtils.isEmpty(usernameET.getText()) && !TextUtils.isEmpty(passwordET.getText()));
            }
        };
        usernameET.addTextChangedListener(watcher);
        passwordET.addTextChangedListener(watcher);
        userClearBtn.setOnClickListener(v -> usernameET.setText(""));
        pwdClearBtn.setOnClickListener(v -> passwordET.setText(""));
        pwdShowBtn.setOnClickListener(v -> {
            // The switch depends on the current transformation: masked text becomes visible, and
            // anything else becomes masked again.
            boolean hidden = passwordET.getTransformationMethod() instanceof PasswordTransformationMethod;
            passwordET.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the switch.
            passwordET.setSelection(passwordET.length());
        });
        config_selector.setOnClickListener(v -> chooseConfig());
        loginBtn.setOnClickListener(v -> login());

        otherAccounts = new BaseQuickAdapter<MailAccountData, BaseViewHolder>(R.layout.item_mail_text_row) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MailAccountData item) {
                holder.setText(R.id.tv_row, item.email);
            }
        };
        // The click position indexes the adapter's current data, which is the filtered list set in
        // loadOtherAccounts.
        otherAccounts.setOnItemClickListener((adapter, view, position) -> pickAccount(otherAccounts.getData().get(position)));
        mAccountRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAccountRecyclerView.setAdapter(otherAccounts);
        // Starts the chain: configurations first, then the other accounts once a configuration has
        // been chosen.
        loadConfigs();
    }

    /**
     * The backend's mail server configurations (the one flagged default is chosen first), then
     * the user's mail accounts on the backend.
     */
    private void loadConfigs() {
        MamSdk.sysClient().getMultiEmailConfig()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Clearing first keeps a repeated fetch, started from chooseConfig, from
                    // adding the same configurations twice.
                    configs.clear();
                    if (result.getData() != null) {
                        configs.addAll(result.getData());
                    }
                    // With no configurations, nothing is selected and the other accounts are not
                    // fetched, so login keeps refusing.
                    if (configs.isEmpty()) {
                        ToastUtils.showShort(this, R.string.mail_no_config);
                        return;
                    }
                    com.branoro.map.sdk.rest.result.MailConfig chosen = configs.get(0);
                    // The loop does not stop at the first match, so the last default wins. For
                    // example, [A, B default, C default] chooses C, and a list with no default
                    // keeps A.
                    for (com.branoro.map.sdk.rest.result.MailConfig config : configs) {
                        if (config.isDefaultX()) {
                            chosen = config;
                        }
                    }
                    selectConfig(chosen);
                    // Fetched only after the configurations so that pickAccount can match an
                    // account's protocolId against a loaded list.
                    loadOtherAccounts();
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(this, R.string.meiclound_mail_net_error);
                });
    }

    private void loadOtherAccounts() {
        MamSdk.mailClient().getMailList()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Result<List<MailAccountData>> result) -> {
                    List<MailAccountData> others = new ArrayList<>();
                    if (result.getData() != null) {
                        for (MailAccountData data : result.getData()) {
                            // An account is listed only if its normalized address finds no account
                            // on the device, so addresses that differ only in form are treated as
                            // already added.
                            if (AccountManager.getInstance(this).findAccount(EmailUtils.normalize(data.email)) == null) {
                                others.add(data);
                            }
                        }
                    }
                    otherAccounts.setNewInstance(others);
                    // The whole section is hidden when every backend account is already on the
                    // device or the answer held none.
                    mLlOtherMailLay.setVisibility(others.isEmpty() ? View.GONE : View.VISIBLE);
                }, MLog::e);
    }

    private void chooseConfig() {
        // A tap before any configuration has loaded retries the fetch instead of opening an empty
        // dialog.
        if (configs.isEmpty()) {
            loadConfigs();
            return;
        }
        // The names array follows the same order as configs, so the dialog's index picks the
        // matching configuration.
        String[] names = new String[configs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = configs.get(i).getName();
        }
        // The arrow points up while the dialog is open, and the dismiss listener turns it back
        // down.
        configDropDown.setImageResource(R.drawable.ic_arrow_up_000000);
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> selectConfig(configs.get(which)))
                .setOnDismissListener(dialog -> configDropDown.setImageResource(R.drawable.ic_arrow_down_000000))
                .show();
    }

    private void selectConfig(com.branoro.map.sdk.rest.result.MailConfig config) {
        curConfig = config;
        curConfigName.setText(config.getName());
    }

    /**
     * One of the user's backend accounts: its address, password and configuration fill the form.
     */
    private void pickAccount(MailAccountData data) {
        usernameET.setText(data.email);
        // The backend keeps the password encoded, so it is decoded before it goes into the form.
        passwordET.setText(PasswordCodec.decode(data.password));
        for (com.branoro.map.sdk.rest.result.MailConfig config : configs) {
            // The account's numeric protocolId is compared as text with each configuration id.
            // With no match the current configuration stays; with several matches the last one is
            // chosen.
            if (TextUtils.equals(config.getId(), String.valueOf(data.protocolId))) {
                selectConfig(config);
            }
        }
    }

    private void login() {
        // Only the address is trimmed; the password is used exactly as typed.
        String email = usernameET.getText() == null ? "" : usernameET.getText().toString().trim();
        String password = passwordET.getText() == null ? "" : passwordET.getText().toString();
        if (curConfig == null) {
            ToastUtils.showShort(this, R.string.mail_no_config);
            return;
        }
        // A JSON round trip copies the fields whose names the two classes share (id, name,
        // emailType, url) into the module's MailConfig and drops the rest.
        MailConfig config = new Gson().fromJson(new Gson().toJson(curConfig), MailConfig.class);
        // Add mode registers one more account with the flag false; any other mode opens the
        // mailbox with the flag true.
        if (mode == MODE_ADD) {
            DrareZoMailHelper.Companion.getInstance().loginMailAccount(this, email, password, config, DrareZoMailHelper.MODE_ADD_ACCOUNT, false);
        } else {
            DrareZoMailHelper.Companion.getInstance().loginMailAccount(this, email, password, config, DrareZoMailHelper.MODE_OPEN_MAILBOX, true);
        }
    }

    /** The account was added (add mode): back to the account management screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.CloseEvent event) {
        // Closes this screen so the user returns to the screen that opened it.
        finish();
    }

    /** The mailbox opened with the account. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.AccountSwitchEvent event) {
        // Leaves the login form once the mailbox has opened with the account.
        finish();
    }
}
