/*
 * Lists the user's mail accounts and lets the user switch the active account, add accounts up to a
 * configured limit, or delete accounts in an edit mode. Loading is chained: initData shows a
 * loader, getMultiConfig fetches the protocol configs into mMailConfigs, and only its success
 * calls initAccountListData. That method fetches the server account list, matches each entry to a
 * config by protocol id, creates or updates the local Account, and rebuilds accountList with the
 * main mailbox first. The adapter reads accountList and isEditState directly, so every change to
 * either is followed by notifyDataSetChanged. @Subscribe handlers mark a switch, reload the list
 * or close the screen.
 */
package com.drarezo.mail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailConfig;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.mail.R2;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.rest.result.DeleteMailBean;
import com.branoro.map.sdk.rest.result.MailAccountData;
import com.branoro.map.sdk.rest.result.MapObserver;

import app.core.mail.AccountManager;
import app.core.mail.util.EmailUtils;
import app.core.mail.util.PasswordCodec;
import app.core.mail.account.AccountFactory;
import app.core.mail.event.MailEvents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountManageActivity extends BaseMailActivity {
    @BindView(R2.id.account_list)
    public RecyclerView account_list;
    @BindView(R2.id.add_new_account)
    public LinearLayout add_new_account;
    @BindView(R2.id.tvEdit)
    public TextView tvEdit;
    @BindView(R2.id.tvDone)
    public TextView tvDone;
    @BindView(R2.id.tvCancel)
    public TextView tvCancel;
    @BindView(R2.id.ll_add_account_lay)
    public LinearLayout ll_add_account_lay;

    /**
     * Always replaced as a whole on load or delete rather than edited in place; the adapter, the
     * add limit and onRefreshAddView all read it.
     */
    public List<Account> accountList;
    public AccountAdapter accountAdapter;
    /**
     * Switches the adapter rows between selection mode (check icons) and delete mode (delete
     * icons).
     */
    public boolean isEditState = false;
    /**
     * Stays null until getMultiConfig succeeds; initAccountListData is called only from that
     * success, so it is set whenever it is read.
     */
    public List<MailConfig> mMailConfigs;
    /**
     * Address of the main mailbox from MailSDK; its row gets the main label, is placed first, and
     * hides its delete icon in edit mode.
     */
    public String mMainMail = "";
    /**
     * Set by CloseEvent; when true, back and toolbar navigation reopen the mailbox instead of only
     * finishing.
     */
    public boolean mIsChangeAccount = false;

    @SuppressLint("NotifyDataSetChanged")
    private void initListener() {
        // Edit mode hides Edit and the add row, shows Done and relabels tvCancel as a cancel
        // action; rebinding all rows swaps their icons.
        tvEdit.setOnClickListener((view) -> {
            tvEdit.setVisibility(View.GONE);
            tvDone.setVisibility(View.VISIBLE);
            tvCancel.setText(getString(R.string.cancel_action));
            isEditState = true;
            accountAdapter.notifyDataSetChanged();
            add_new_account.setVisibility(View.GONE);
        });
        tvDone.setOnClickListener((view) -> {
            tvEdit.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.GONE);
            tvCancel.setText(getString(R.string.meiclound_mail_change_account));
            isEditState = false;
            accountAdapter.notifyDataSetChanged();
            add_new_account.setVisibility(View.VISIBLE);
        });
        // Behaves exactly like Done, because deletions in edit mode take effect at once from the
        // dialog and nothing is staged to roll back.
        tvCancel.setOnClickListener((view) -> {
            tvEdit.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.GONE);
            tvCancel.setText(getString(R.string.meiclound_mail_change_account));
            isEditState = false;
            accountAdapter.notifyDataSetChanged();
            add_new_account.setVisibility(View.VISIBLE);
        });

        // Uses the same rule as onBackPressed, so the toolbar arrow and the back key leave the
        // screen the same way.
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChangeAccount) {
                    gotoMailList();
                } else {
                    finish();
                }
            }
        });
    }

    private void gotoMailList() {
        // The loader is shown before the mailbox is opened and the activity then finishes, so this
        // screen is removed from the back stack.
        showLoading();
        DrareZoMailHelper.Companion.getInstance().openMailBox(this);
        finish();
    }

    /**
     * Holds 1 only until onCreate replaces it with the helper's configured limit.
     */
    public int mMaxEmailCount = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_mail_account_manage);
        setToolbarTitle(R.string.meiclound_mail_account_manage);
        ButterKnife.bind(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        account_list.setLayoutManager(linearLayoutManager);
        accountList = new ArrayList<>();
        accountAdapter = new AccountAdapter();
        account_list.setAdapter(accountAdapter);
        add_new_account.setOnClickListener(v -> clickAddAccount());
        mMainMail = MailSDK.getInstance().getEmail();
        // Read before initData, because onRefreshAddView compares the list size against this
        // limit.
        mMaxEmailCount = DrareZoMailHelper.Companion.getMaxEmailCount();
        initListener();
        initData();
    }

    /**
     * onRefreshAddView runs before accountList is reassigned, so it reflects the previous list,
     * which is empty on first load. The adapter is not notified here, so rows are redrawn when
     * initAccountListData succeeds.
     */
    private void initData() {
        showLoading();
        onRefreshAddView();
        accountList = AccountManager.getInstance(this).getAccounts();
        getMultiConfig();
    }

    private void clickAddAccount() {
        // Example: with a limit of 3 and three accounts listed, a toast showing "3" appears and
        // the add screen is not opened.
        if (accountList.size() >= mMaxEmailCount) {
            ToastUtils.showShort(this, getString(R.string.meiclound_mail_account_limit, String.valueOf(mMaxEmailCount)));
            return;
        }
        Intent intent = new Intent(AccountManageActivity.this, AddMailActivity.class);
        // Mode 1 is passed here, while the login screen opened after the last delete gets 0.
        intent.putExtra("EXTRA_MODE", 1);
        startActivity(intent);
    }

    /**
     * requireNonNull fails fast if the client returns no Observable. On failure the loader is
     * hidden and initAccountListData is never called, so the list keeps what it had.
     */
    private void getMultiConfig() {
        Objects.requireNonNull(MamSdk.sysClient()
                .getMultiEmailConfig())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<List<com.branoro.map.sdk.rest.result.MailConfig>>>() {
                    @Override
                    public void onFailed(Throwable e) {
                        hideTipsDialog();
                        Log.d("OKHTTP", "请求失败");
                    }

                    @Override
                    public void onSuccess(Result<List<com.branoro.map.sdk.rest.result.MailConfig>> result) {
                        // Converts the SDK's config objects into the local MailConfig type through
                        // a JSON round trip, which depends on the two types sharing field names.
                        Type listType = new TypeToken<List<MailConfig>>() {
                        }.getType();
                        mMailConfigs = new Gson().fromJson(new Gson().toJson(result.getData()), listType);
                        initAccountListData();
                    }
                });
    }

    /**
     * Applies fixed defaults before saving: notifications and ongoing display off, automatic check
     * interval -1, display count 50, no folder push, and name and description set to the email.
     */
    private void setUpOptions(Account account) {
        account.setDescription(account.getEmail());
        account.setNotifyNewMail(false);
        account.setShowOngoing(false);
        account.setAutomaticCheckIntervalMinutes(-1);
        account.setDisplayCount(50);
        account.setFolderPushMode(Account.FolderMode.NONE);
        account.setName(account.getEmail());
        account.setValid(true);
        account.save(AccountManager.getInstance(this));
        LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
        search.addAllowedFolder(account.getAutoExpandFolderName());
        search.addAccountUuid(account.getUuid());
    }

    @Override
    public void onBackPressed() {
        if (mIsChangeAccount) {
            gotoMailList();
        } else {
            finish();
        }
    }

    /**
     * Builds the account list from the server, using mMailConfigs to pick each account's protocol
     * settings.
     */
    private void initAccountListData() {
        MamSdk.mailClient()
                .getMailList()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<List<MailAccountData>>>() {
                    @Override
                    public void onFailed(Throwable e) {
                        hideTipsDialog();
                        Log.d("OKHTTP", "请求失败");
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Result<List<MailAccountData>> result) {
                        List<Account> accounts = new ArrayList<>();

                        for (MailAccountData mailAccountData : result.getData()
                        ) {
                            Log.d("OKHTTP", mailAccountData.email);
                            MailConfig config = new MailConfig();
                            // The loop never breaks, so if two configs share an id the last one
                            // wins; ids are compared as strings, for example protocolId 2 matches
                            // config id "2".
                            for (MailConfig config1 : mMailConfigs
                            ) {
                                if (TextUtils.equals(String.valueOf(mailAccountData.protocolId), config1.getId())) {
                                    config = config1;
                                }
                            }

                            // Only entries whose chosen config has a name become accounts; all
                            // other entries are left out of the rebuilt list.
                            if (!TextUtils.isEmpty(config.getName())) {
                                try {
                                    // Existing local accounts are looked up by normalized email.
                                    // realEmail is read before update and set back afterwards, so
                                    // the address shown in the row survives the refresh.
                                    Account account = AccountManager.getInstance(AccountManageActivity.this).findAccount(EmailUtils.normalize(mailAccountData.email));
                                    String realEmail;
                                    if (account == null) {
                                        account = AccountFactory.create(
                                                mailAccountData.email,
                                                PasswordCodec.decode(mailAccountData.password),
                                                config);
                                    } else {
                                        realEmail = account.getRealEmail();
                                        account = AccountFactory.update(
                                                account,
                                                mailAccountData.email,
                                                PasswordCodec.decode(mailAccountData.password),
                                                config);
                                        account.setRealEmail(realEmail);
                                    }
                                    setUpOptions(account);
                                    // Example: with the main mailbox third in the server list, it
                                    // is inserted at index 0 and the other accounts keep their
                                    // server order.
                                    if (TextUtils.equals(mMainMail, account.getEmail())) {
                                        accounts.add(0, account);
                                    } else {
                                        accounts.add(account);
                                    }
                                } catch (Exception e) {
                                    MLog.d("创建账号异常" + e.toString());
                                }
                            }
                        }
                        hideTipsDialog();
                        // The list is swapped only after the whole loop, so the adapter never sees
                        // a half-built list.
                        accountList = accounts;
                        accountAdapter.notifyDataSetChanged();
                        onRefreshAddView();
                    }
                });

    }

    /**
     * Binds accountList rows, and its behaviour depends on isEditState, mMainMail and the
     * manager's current account.
     */
    public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        @Override
        public @NonNull
        AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
            return new AccountViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull final AccountViewHolder holder, int position) {
            Account account = accountList.get(position);
            Account currentAccount = AccountManager.getInstance(AccountManageActivity.this).getDefaultAccount();
            // Main and current status are both decided by realEmail, and the row text shows
            // realEmail as well.
            boolean thisMainAccount = TextUtils.equals(account.getRealEmail(), mMainMail);
            boolean isCurrent = TextUtils.equals(account.getRealEmail(), currentAccount.getRealEmail());
            holder.nameView.setText(account.getRealEmail());
            holder.mainMailView.setVisibility(thisMainAccount ? View.VISIBLE : View.GONE);
            // Edit mode shows a delete icon on every row except the main mailbox. Normal mode
            // shows a selected or unselected check and colours the current row.
            if (isEditState) {
                holder.checkView.setVisibility(!thisMainAccount ? View.VISIBLE : View.GONE);
                holder.checkView.setImageResource(R.drawable.ic_mail_delete);
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black_000000));
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(isCurrent ? R.drawable.ic_check_sel : R.drawable.ic_check_normal);
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isCurrent ? R.color.blue_148EF5 : R.color.black_000000));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tapped row opens the delete dialog, except the main
                    // mailbox row, whose icon is hidden.
                    if (isEditState) {
                        if (!thisMainAccount) {
                            showDeleteDialog(account,isCurrent);
                        }
                    } else {
                        // Tapping the account already in use does nothing.
                        if(isCurrent){
                            return;
                        }
                        // The password is taken from the decoded store URI and the config is
                        // rebuilt from the account's "extra_config" JSON; the login helper
                        // receives both along with the fixed arguments 3 and true.
                        ServerSettings decodedStoreUri = RemoteStore.decodeStoreUri(account.getStoreUri());
                        String extra = account.getExtra("extra_config");
                        MailConfig config = new Gson().fromJson(extra, MailConfig.class);
                        DrareZoMailHelper.Companion.getInstance().loginMailAccount(AccountManageActivity.this, account.getEmail(), decodedStoreUri.password, config, 3, true);
                    }

                }
            });


        }

        /**
         * The AlertDialog is wrapped in McDialogFragment so the fragment manager shows it;
         * confirming calls deleteAccount with the captured current flag.
         */
        private void showDeleteDialog(Account account,boolean isCurrentAccount){
            AlertDialog dialog = new AlertDialog.Builder(AccountManageActivity.this).setMessage(R.string.meiclound_mail_del_account_tips).setNegativeButton(R.string.mail_action_cancel, null).setPositiveButton(R.string.mail_action_sure, (dialog1, which) -> deleteAccount(account,isCurrentAccount)).create();
            McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
        }
        /**
         * The loader appears on subscribe and is hidden on terminate, so it closes on both success
         * and failure.
         */
        private void deleteAccount(Account account,boolean isCurrentAccount) {

            DeleteMailBean deleteMailBean = new DeleteMailBean();
            deleteMailBean.emailAddr = account.getEmail();
            MamSdk.mailClient().delMailData(deleteMailBean).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).doOnSubscribe(disposable -> showLoading()).doOnTerminate(AccountManageActivity.this::hideTipsDialog).observeOn(AndroidSchedulers.mainThread()).subscribe(new MapObserver<Result<String>>() {
                @Override
                public void onFailed(Throwable e) {
                    ToastUtils.showShort(AccountManageActivity.this, (CharSequence) (e.getMessage() != null ? e.getMessage() : e.toString()));
                    Log.d("失败", e.toString());
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onSuccess(Result<String> result) {
                    // Rows are filtered by realEmail, so every row with the deleted address
                    // disappears from the list.
                    List<Account> list = new ArrayList<>();
                    for (Account account1 : accountList) {
                        if(!TextUtils.equals(account1.getRealEmail(),account.getRealEmail())){
                            list.add(account1);
                        }
                    }
                    accountList = list;
                    AccountAdapter.this.notifyDataSetChanged();
                    onRefreshAddView();
                    // The account is removed locally only after the server confirms and the list
                    // has been redrawn.
                    AccountManager.getInstance(getApplicationContext()).removeAccount(account);
                    // When the last account is gone, the login screen opens with mode 0, an
                    // ExitEvent is posted and this screen finishes.
                    if(accountList.size()==0){
                        Intent mIntent = new Intent(getActivity(), MailSDK.getLoginActivityClass());
                        mIntent.putExtra("EXTRA_MODE", 0);
                        startActivity(mIntent);
                        EventBus.getDefault().post(new MailEvents.ExitEvent());

                        finish();
                    }else if(isCurrentAccount){
                        Account newCurrentAccount = accountList.get(0);
                        ServerSettings decodedStoreUri = RemoteStore.decodeStoreUri(newCurrentAccount.getStoreUri());
                        String extra = newCurrentAccount.getExtra("extra_config");
                        MailConfig config = new Gson().fromJson(extra, MailConfig.class);
                        DrareZoMailHelper.Companion.getInstance().loginMailAccount(AccountManageActivity.this, newCurrentAccount.getEmail(), decodedStoreUri.password, config, 3, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 while accountList is null, so the adapter can be queried before data
            // arrives.
            return accountList == null ? 0 : accountList.size();
        }
    }

    /**
     * Looks up the three row views once, so binding doesn't search the layout again.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView mainMailView;
        public ImageView checkView;

        public AccountViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            mainMailView = itemView.findViewById(R.id.tv_main_mail);
            checkView = itemView.findViewById(R.id.iv_check_img);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.CloseEvent closeEvent) {
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }
        mIsChangeAccount = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.AccountRefreshEvent refreshEvent) {
        // Re-runs the whole chain: local list, configs and then the server accounts.
        initData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.AccountSwitchEvent switchEvent) {
        //当前账号变更时
        finish();
    }

    /**
     * Example: with a limit of 3, two rows show the add button fully opaque and visible; three
     * rows dim it to 0.5 and hide the section; zero rows hide it as well.
     */
    private void onRefreshAddView() {
        add_new_account.setAlpha(accountList.size() < mMaxEmailCount ? 1.0f : 0.5f);
        if (accountAdapter.getItemCount() > 0) {
            ll_add_account_lay.setVisibility(accountAdapter.getItemCount() < mMaxEmailCount ? View.VISIBLE : View.GONE);
        } else {
            ll_add_account_lay.setVisibility(View.GONE);
        }
    }


}
