/*
 * Hosts the mail list screen: it checks the default account, then places a NavFragment in the left
 * drawer, a MailListFragment in the content frame and a MailCatalogueFragment in an overlay that
 * the title bar toggles. Folder picks in the catalogue flow through switchFolder into
 * MailListFragment. Edit mode is entered and left through inEditMode and exitEditMode; each
 * invalidates the options menu so that onPrepareOptionsMenu restyles the toolbar. A
 * MessagingListener drives the progress bar and the result tips for sends. EventBridge streams
 * react to account switches and auto-login failures for as long as the lifecycle binding lasts.
 */
package com.drarezo.mail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.StatusBarUtil;
import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.home.MailCatalogueFragment;
import com.drarezo.mail.activity.home.MailListFragment;
import com.drarezo.mail.activity.home.NavFragment;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.util.ResUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.fragment.McDialogFragment;

import com.jakewharton.rxbinding2.view.RxView;
import app.core.mail.util.FragmentHelper;
import app.core.mail.AccountManager;
import app.core.mail.event.MailEvents;
import app.core.mail.event.EventBridge;
import mail.core.sdk.controller.MessagingController;
import app.core.mail.event.DrawerOpenedEvent;
import app.core.mail.search.SearchSerializer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMessageList extends BaseMailActivity implements NewMessageListFragment.MessageListFragmentListener {

    /**
     * Intent extra key for the LocalSearch bytes produced by SearchSerializer.serialize.
     * initMailListFragment hands these bytes to MailListFragment, and when the extra is absent the
     * value passed on is null.
     */
    public static final String EXTRA_SEARCH = "search";
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.mail_catalogue_fragment)
    public FrameLayout mMailCatalogueLay;
    @BindView(R.id.ll_title_lay)
    public LinearLayout mLlTitleLay;
    @BindView(R.id.tv_title)
    public TextView mTvTitle;
    @BindView(R.id.tv_sub_title)
    public TextView mTvSubTitle;
    @BindView(R.id.iv_arrow)
    public ImageView mIvArrowImg;

    /**
     * Set only by initMailListFragment, and still null if the default account was unavailable,
     * which is why several callers check it before use.
     */
    public MailListFragment mMailListFragment;
    public NavFragment mNavFragment;
    public MailCatalogueFragment mCatalogueFragment;
    /**
     * Last folder name put in the title, written by both switchFolder and updateUnreadCount.
     */
    public String currentDisplayFolderName;

    /**
     * Shows the catalogue fragment for the account. A folder click routes to switchFolder, and a
     * dismiss hides the overlay, points the arrow down and shows the edit action again. The
     * subtitle email always comes from AccountManager's default account.
     */
    private void initMailCatalogueView(Account account) {
        mCatalogueFragment = MailCatalogueFragment.Companion.newInstance(account);
        FragmentHelper.showFragment(getSupportFragmentManager(), mCatalogueFragment, R.id.mail_catalogue_fragment);
        mCatalogueFragment.setOnClickListener(new MailCatalogueFragment.NavListener() {
            @Override
            public void onFolderClick(@NonNull String name, @NonNull String folder) {
                switchFolder(name, folder);
            }

            @Override
            public void onDismiss() {
                mMailCatalogueLay.setVisibility(View.GONE);
                mIvArrowImg.setImageResource(R.drawable.ic_arrow_down_000000);
                getToolbar().findViewById(R.id.edit).setVisibility(View.VISIBLE);
            }
        });
        mTvSubTitle.setText(AccountManager.getInstance(this).getDefaultAccount().getRealEmail());
        // Flips the overlay, then derives the arrow and the edit action from the new visibility: a
        // click that shows the catalogue points the arrow up and hides edit, and the next click
        // reverses both.
        mLlTitleLay.setOnClickListener(view -> {
            mMailCatalogueLay.setVisibility(mMailCatalogueLay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIvArrowImg.setImageResource(mMailCatalogueLay.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up_000000 : R.drawable.ic_arrow_down_000000);
            if (getToolbar().findViewById(R.id.edit) != null) {
                getToolbar().findViewById(R.id.edit).setVisibility(mMailCatalogueLay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Requires a default account that reports itself available; otherwise it shows a load-failure
     * toast, finishes the activity and leaves the fragment fields unchanged. On success it creates
     * and shows the drawer and content fragments, then the catalogue, so rerunning it after an
     * account switch rebuilds the screen for the new default account.
     */
    private void initMailListFragment() {
        Account account = AccountManager.getInstance(getContext()).getDefaultAccount();
        if (account == null || !account.isAvailable(getContext())) {
            MLog.i("MailSDK", "not opening MessageList of unavailable account");
            ToastUtils.showShort(this, R.string.mail_load_failed);
            getActivity().finish();
            return;
        }
        mNavFragment = NavFragment.newInstance(account);
        mMailListFragment = MailListFragment.newInstance(account, getIntent().getByteArrayExtra(EXTRA_SEARCH));
        FragmentHelper.showFragment(getSupportFragmentManager(), mNavFragment, R.id.left_drawer);
        FragmentHelper.showFragment(getSupportFragmentManager(), mMailListFragment, R.id.content_frame);
        initMailCatalogueView(account);
    }

    /**
     * Launch intent carrying the serialized search under EXTRA_SEARCH; start simply launches it.
     */
    public static Intent intent(Context context, LocalSearch search) {
        Intent i = new Intent(context, NewMessageList.class);
        i.putExtra(EXTRA_SEARCH, SearchSerializer.serialize(search));
        return i;
    }

    /**
     * Sets the default account's name as the toolbar subtitle only when the SDK supports multiple
     * accounts and more than one account exists. With a null list, zero accounts or one account,
     * the subtitle is left as it was.
     */
    private void refreshSubtitle() {
        if (MailSDK.getInstance().isSupportMultiAccount()) {
            if (AccountManager.getInstance(this).getAccounts() != null && AccountManager.getInstance(this).getAccounts().size() > 1) {
                setToolbarSubtitle(AccountManager.getInstance(getContext()).getDefaultAccount().getName());
            }
        }
    }

    public static void start(Context context, LocalSearch search) {
        context.startActivity(intent(context, search));
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public ActivityListener getActivityListener() {
        return mMailListFragment.getActivityListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 10001 refreshes the current list page; every result is
        // still passed on to the superclass afterwards.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            if (mMailListFragment != null && mMailListFragment.getCurrentFragment() != null) {
                mMailListFragment.getCurrentFragment().refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: first edit mode, then an open start drawer, and only
        // then the default back handling.
        if ((mMailListFragment != null && mMailListFragment.isEditMode())) {
            exitEditMode();
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        ButterKnife.bind(this);
        mDrawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The drawer starts locked closed, so it can't be swiped open; openDrawer opens it from
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        initMailListFragment();
        // The stream from RxView.clicks on the navigation button keeps only the first event in any 500 ms
        // window and stops with the lifecycle. An event leaves edit mode if the current page is in
        // it, and otherwise closes the screen.
        RxView.clicks(getNavigationButton()).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .subscribe(o -> {
                    if (mMailListFragment != null && mMailListFragment.getCurrentFragment() != null &&
                            mMailListFragment.getCurrentFragment().getEditMode()) {
                        exitEditMode();
                    } else {
                        finish();
                    }
                });
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Opening the drawer closes any open list item and posts a DrawerOpenedEvent on
                // the default EventBus.
                mMailListFragment.closeMailListItem();
                EventBus.getDefault().post(new DrawerOpenedEvent());
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Send progress: a start shows the bar at 80 and a success moves it to 100, then 500 ms
        // later hides it and shows a success tip. A failure dismisses the tips dialog, then 500 ms
        // later hides the bar and shows a failure tip.
        MessagingListener messageListener = new MessagingListener() {

            // Set while a send started from this screen is running
            public boolean sendingInProgress = false;

            @Override
            public void listFoldersFinished(Account account) {
                super.listFoldersFinished(account);
                // When folder listing finishes, the options menu is invalidated so the edit item's
                // visibility is worked out again.
                invalidateOptionsMenu();
            }

            @Override
            public void sendPendingMessagesCompleted(Account account) {
                MLog.d("Message Send Listener:Completed");
            }

            @Override
            public void sendPendingMessagesFailed(Account account, Throwable t) {
                MLog.d("Message Send Listener:Failed");
                hideTipsDialog();
                mProgressBar.postDelayed(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    showTips(3, getString(R.string.mail_action_send_fail), 1000L);
                }, 500L);
                sendingInProgress = false;
            }

            @Override
            public void sendPendingMessagesStarted(Account account) {
                MLog.d("Message Send Listener:Started");
                sendingInProgress = true;
                // runOnUiThread keeps these view changes on the main thread whatever thread
                // reports the send.
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(80);
                });
            }

            @Override
            public void sendPendingMessagesSuccess(Account account) {
                MLog.d("Message Send Listener:Success");
                // A success is ignored unless this listener saw the send start, so an unmatched
                // success leaves the bar alone. The flag is cleared after either a success or a
                // failure.
                if (!sendingInProgress) {
                    return;
                }
                runOnUiThread(() -> {
                    mProgressBar.setProgress(100);
                });
                mProgressBar.postDelayed(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    showTips(2, getString(R.string.mail_action_send_success));
                }, 500L);
                sendingInProgress = false;
            }
        };
        getLifecycle().addObserver(messageListener);
        MessagingController.getInstance(this).addListener(messageListener);

        // An account switch, observed on the main thread, rebuilds the fragments for the new
        // default account and, in multi-account mode, refreshes the subtitle email. Stream errors
        // are logged.
        EventBridge.getInstance().toObservable().ofType(MailEvents.AccountSwitchEvent.class).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(accountSwitchEvent -> {
            initMailListFragment();
            if (MailSDK.getInstance().isSupportMultiAccount()) {
                mTvSubTitle.setText(AccountManager.getInstance(this).getDefaultAccount().getRealEmail());
            }
        }, MLog::e);

        EventBridge.getInstance().toObservable().ofType(MailEvents.AutoLoginFailEvent.class).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(autoLoginFailEvent -> {
            // An auto-login failure asks the user what to do. Cancel closes this screen; confirm
            // opens the SDK's login activity with EXTRA_MODE 0 and then closes this screen.
            McDialogFragment.newInstance(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meiclound_mail_auto_login_fail))
                    .setNegativeButton(R.string.mail_action_cancel, (dialog, which) -> finish())
                    .setPositiveButton(R.string.mail_action_sure, (dialog, which) -> {
                        Intent intent = new Intent(this, MailSDK.getLoginActivityClass());
                        intent.putExtra("EXTRA_MODE", 0);
                        startActivity(intent);
                        finish();
                    }).create()).show(getSupportFragmentManager());
        }, MLog::e);

        MailSDK.getInstance().bindMailTitle(NewMessageList.this, getToolbar().findViewById(android.R.id.text1));

        // Account config validation runs last, after the views, listeners and streams are in
        // place.
        DrareZoMailHelper.Companion.getInstance().validateAccountConfig(this, AccountManager.getInstance(this).getDefaultAccount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_message_list_option, menu);
        // The edit item is visible only while the list has a current page.
        if (mMailListFragment.getCurrentFragment() != null) {
            menu.findItem(R.id.edit).setVisible(true);
        } else {
            menu.findItem(R.id.edit).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // Edit mode starts only when a current page exists and its list isn't empty; the item
            // counts as handled in either case.
            if (mMailListFragment.getCurrentFragment() != null && !mMailListFragment.getCurrentFragment().isMailListEmpty()) {
                inEditMode();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (getToolbar() != null && mMailListFragment != null) {
            // The restyling is posted so it runs on a later pass of the UI thread, after the menu
            // has been prepared. In edit mode the edit action reads a selection count of 0, the
            // title is hidden and the navigation button becomes a text cancel button. Otherwise
            // the title is shown again and the navigation icon is restored from the theme's
            // navigationIcon attribute.
            getToolbar().post(() -> {
                int color = ContextCompat.getColor(getContext(), R.color.blue_148EF5);
                if (mMailListFragment.getCurrentFragment() != null && mMailListFragment.getCurrentFragment().getEditMode()) {
                    TextView textView = getToolbar().findViewById(R.id.edit);
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_148EF5));
                        textView.setText(getString(R.string.actionbar_selected, 0));
                    }
                    getToolbar().findViewById(getToolbarTitleId()).setVisibility(View.GONE);
                    getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    getNavigationButton().setText(R.string.cancel_action);
                } else {
                    TextView textView = getToolbar().findViewById(R.id.edit);
                    if (textView != null) {
                        if (mMailListFragment.getCurrentFragment() != null && mMailListFragment.getCurrentFragment().isMailListEmpty()) {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_148EF5));
                        } else {
                            textView.setTextColor(color);
                        }
                    }
                    getToolbar().findViewById(getToolbarTitleId()).setVisibility(View.VISIBLE);
                    getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(
                            ResUtils.getAttrDrawable(this, R.attr.navigationIcon), null, null, null
                    );
                    getNavigationButton().setText(null);
                }
            });
        }
        return result;
    }

    /**
     * These main-thread handlers finish the screen on exit, account-switch and close events,
     * whenever EventBus delivers them to this instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.ExitEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.AccountSwitchEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.CloseEvent event) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen clears the helper's decrypt cache.
        DrareZoMailHelper.Companion.getInstance().clearDecryptCache(this);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void setStatusBarColor(int color) {
        // Colors the status bar for the drawer layout using getStatusBarColor().
        StatusBarUtil.setColorForDrawerLayout(getActivity(), (DrawerLayout) findViewById(R.id.drawer_layout), getStatusBarColor());
    }

    @Override
    public void enableActionBarProgress(boolean enable) {

    }

    /**
     * Leaves edit mode first so the new folder opens without a selection. It then sets the title,
     * asks the list to show folderId, restores the edit action and collapses the catalogue with
     * the arrow pointing down.
     */
    public void switchFolder(String folderName, String folderId) {
        if (mMailListFragment.isEditMode()) {
            exitEditMode();
        }
        currentDisplayFolderName = folderName;
        mTvTitle.setText(folderName);
        mMailListFragment.switchFolder(folderId);
        getToolbar().findViewById(R.id.edit).setVisibility(View.VISIBLE);
        mIvArrowImg.setImageResource(R.drawable.ic_arrow_down_000000);
        mMailCatalogueLay.setVisibility(View.GONE);
    }

    @Override
    public void inEditMode() {
        // Any open list item is closed before selection starts, and invalidating the menu lets
        // onPrepareOptionsMenu switch the toolbar to its edit look.
        mMailListFragment.closeMailListItem();
        mMailListFragment.setEditMode(true);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void exitEditMode() {
        mMailListFragment.setEditMode(false);
        supportInvalidateOptionsMenu();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateSelectTitle(int selectCount) {
        if (getToolbar() != null) {
            TextView textView = getToolbar().findViewById(R.id.edit);
            if (textView != null) {
                textView.setText(getString(R.string.actionbar_selected, selectCount));
            }
        }
    }

    @Override
    public void updateUnreadCount(String name, int unread) {
        currentDisplayFolderName = name;
        if (unread == 0) {
            mTvTitle.setText(name);
        } else {
            mTvTitle.setText(getString(R.string.message_list_bar_title, name, unread));
        }
    }
}
