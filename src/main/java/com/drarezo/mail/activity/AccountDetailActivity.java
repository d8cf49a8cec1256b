/*
 * Shows one mail account passed in through the launching intent, and lets the user open that
 * account's configuration screen or delete the account. onCreate reads the serialized Account,
 * finishes at once if it is missing, styles the toolbar and only then calls afterView, which needs
 * both the bound views and the account field. Deletion has three steps: a confirmation dialog
 * starts the server-side delete, success removes the account locally, and the screen closes only
 * when an AccountDeletedEvent arrives on the event bridge.
 */
package com.drarezo.mail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.mail.R2;
import com.drarezo.mail.fragment.ConfirmationDialogFragment;
import com.drarezo.util.ToastUtils;

import app.core.mail.AccountManager;
import app.core.mail.event.EventBridge;
import app.core.mail.event.MailEvents;

public class AccountDetailActivity extends BaseMailActivity {
    /**
     * The same key receives the account here and passes it on to AccountConfigActivity, so both
     * screens agree on the extra name.
     */
    public static final String EXTRA_ACCOUNT = "extra_account";
    @BindView(R2.id.mail_config_layout)
    public View mail_config_layout;
    @BindView(R2.id.delete_account)
    public Button delete_account;

    /**
     * Set once in onCreate and non-null whenever afterView runs, because onCreate returns before
     * afterView when the extra is absent.
     */
    public Account account;
    @SuppressLint("CheckResult")
    private void afterView() {
        Account currentAccount = AccountManager.getInstance(this).getDefaultAccount();
        // Accounts are matched by email, so the account currently in use never shows a delete
        // button.
        if(TextUtils.equals(account.getEmail(),currentAccount.getEmail())){
            //当前账号不显示删除
            delete_account.setVisibility(View.GONE);
        }else {
            delete_account.setVisibility(View.VISIBLE);
        }
        mail_config_layout.setOnClickListener(v -> {
            Intent intent = new Intent(AccountDetailActivity.this, AccountConfigActivity.class);
            intent.putExtra(EXTRA_ACCOUNT, account);
            startActivity(intent);
        });
        // Closing is driven by this event rather than by the delete observer, so the screen stays
        // open until such an event is emitted; the event's contents are not checked against this
        // account.
        EventBridge.getInstance().toObservable()
                .ofType(MailEvents.AccountDeletedEvent.class).compose(bindToLifecycle()).subscribe(evt -> {
            ToastUtils.showShort(this, R.string.account_delete_success);
            finish();
        });


        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(
                        R.id.dialog_confirm_delete,
                        getString(R.string.account_delete_title),
                        getString(R.string.account_delete_tips),
                        getString(R.string.delete_action),
                        getString(R.string.cancel_action));
                fragment.setListener(new ConfirmationDialogFragment.Listener() {
                    @Override
                    public void doPositiveClick(int dialogId) {
                        // The server delete comes first and the local removal happens only in
                        // onSuccess; on failure onFailed and report are empty, so local state is
                        // left unchanged.
                        MailSDK.getInstance().deleteEmailAccountInfo(account.getEmail())
                                .subscribe(new McObserver<Result<String>>(AccountDetailActivity.this) {
                                    @Override
                                    public void onSuccess(Result<String> result) throws Exception {
                                        AccountManager.getInstance(AccountDetailActivity.this)
                                                .removeAccount(account);
                                    }

                                    @Override
                                    public boolean showToast(Throwable e) {
                                        return true;
                                    }

                                    @Override
                                    public void onFailed(Throwable e) {

                                    }

                                    @Override
                                    public void report(Context context, Throwable e) {

                                    }
                                });
                    }

                    @Override
                    public void doNegativeClick(int dialogId) {
                    }

                    @Override
                    public void dialogCancelled(int dialogId) {
                    }
                });
                fragment.show(getSupportFragmentManager(), "account_delete");
            }
        });

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_mail_account_detail);
        ButterKnife.bind(this);
        // Returns null when the extra is absent, which the next check handles.
        account = (Account) getIntent().getSerializableExtra(EXTRA_ACCOUNT);
        if(account == null){
            ToastUtils.showShort(this,"account empty");
            finish();
            // The return keeps afterView from running with a null account after finish has been
            // requested.
            return;
        }
        setToolbarTitle(account.getName());
        // Styling the title is best-effort: if the title view can't be found or changed, the
        // exception is printed and afterView still runs.
        try {
            TextView titleView = getToolbar().findViewById(getToolbarTitleId());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            // Fixed opaque ARGB colour applied directly, not taken from a resource.
            titleView.setTextColor(0xFF434D54);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterView();
    }
}
