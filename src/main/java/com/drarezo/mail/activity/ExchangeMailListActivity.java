/*
 * Shows one folder of an Exchange mail account as a paged, pull-to-refresh list, with a folder
 * picker above it and an edit mode for acting on several messages at once. A refresh resets the
 * page counter and either asks the server for the first page or, for a folder name containing
 * "K9Mail-FLAGGED", filters flagged items out of the inbox items already loaded. Read, flag,
 * move-to-trash and delete requests are built from mSelItemList, whose last element decides which
 * way a toggle goes. Each reply updates the adapter's items in place, recounts unread mail and
 * leaves edit mode. EventBus events from other screens mark items read, drop deleted items,
 * trigger a delayed refresh or close the screen.
 */
package com.drarezo.mail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;
import com.melletix.k9.mail.store.exchange.model.MailItemBean;
import com.melletix.k9.mail.store.exchange.model.MailListBodyBean;
import com.melletix.k9.mail.store.exchange.request.DeleteMessageRequest;
import com.melletix.k9.mail.store.exchange.request.ExchangeOkhttp;
import com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;
import com.melletix.k9.mail.store.exchange.request.MoveOrCopyMessagesRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.R2;
import com.drarezo.mail.activity.home.MailCatalogueFragment;
import com.drarezo.mail.adapter.ExchangeMailListAdapter;
import com.drarezo.mail.mailstore.LocalStore;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.widget.McEmptyLayout;
import com.branoro.fragment.McDialogFragment;

import app.core.mail.util.FragmentHelper;
import app.core.mail.AccountManager;
import app.core.mail.message.MessageReference;
import app.core.mail.message.compose.DraftLauncher;
import app.core.mail.event.MailEvents;
import app.core.mail.event.MailDeletedEvent;
import app.core.mail.event.MailReadEvent;
import app.core.mail.event.DrawerOpenedEvent;
import app.core.mail.event.FoldersRefreshEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:邮件列表的页面
 */

public class ExchangeMailListActivity extends BaseMailActivity implements View.OnClickListener {

    /**
     * Items requested per server page; a reply shorter than this is taken as the last page and
     * ends load-more.
     */
    public static final int PAGE_SIZE = 15;
    @BindView(R2.id.tv_option)
    public TextView mTvOption;
    @BindView(R2.id.tv_cancel)
    public TextView mTvCancel;
    @BindView(R2.id.iv_cancel)
    public ImageView mIvCancel;
    @BindView(R2.id.ll_cancel)
    public LinearLayout mLlCancel;
    @BindView(R2.id.tv_title)
    public TextView mTvTitle;
    @BindView(R2.id.tv_sub_title)
    public TextView mTvSubTitle;
    @BindView(R2.id.check_all)
    public CheckBox mCheckAll;
    @BindView(R2.id.tv_read_option)
    public TextView mTvReadOption;
    @BindView(R2.id.tv_flag_option)
    public TextView mTvFlagOption;
    @BindView(R2.id.tv_del_option)
    public TextView mTvDelOption;
    @BindView(R2.id.ll_bottom_lay)
    public LinearLayout mLlBottomLay;
    @BindView(R2.id.iv_top)
    public ImageView mIvTopImg;
    @BindView(R2.id.iv_write)
    public ImageView mIvWriteImg;
    @BindView(R2.id.iv_arrow_img)
    public ImageView mIvArrowImg;
    @BindView(R2.id.ll_title_lay)
    public LinearLayout mLlTitleLay;
    @BindView(R2.id.mail_catalogue_lay)
    public FrameLayout mMailCatalogueLay;
    /**
     * 列表滚动的视图
     */
    public RecyclerView mRecyclerView;

    /**
     * Found by id in initViews rather than bound, so it exists before any refresh call shows or
     * hides its spinner.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public View mHeaderView;
    public ExchangeMailListAdapter mAdapter;

    /**
     * Zero-based page number shared by refresh, requestData and the load-more listener; only a
     * successful reply advances it.
     */
    public final PageInfo2 pageInfo = new PageInfo2();
    /**
     * Advanced by every refresh; list and unread-count replies carrying an older value are ignored.
     */
    private int mListRequestSeq = 0;
    /**
     * Upper bound of the date range sent with each list request, reset to the current time on
     * every call.
     */
    public String mEndTime = "";

    public MailCatalogueFragment mCatalogueFragment;

    public Account mAccount;
    /**
     * Server-side folder id derived from mCurrentFolderName; it is used for list, unread-count and
     * search requests and must change whenever the folder name does.
     */
    public String mFolderId;
    public String mCurrentFolderName, mCurrentDisplayName;
    /**
     * Targets of the next read, flag, move or delete request. refreshCheckNum rebuilds it from the
     * checked rows, and single-row swipe actions or a MailReadEvent replace it with a one-item
     * list first.
     */
    public List<MailItemBean> mSelItemList = new ArrayList<>();
    /**
     * Unread count from the last unread request; jumpToDetail lowers it by one locally before
     * opening an unread message.
     */
    public int mCurrentUnReadNum = 0;
    /**
     * Inbox items from the last inbox list reply; the flagged view is built only from these, so it
     * stays empty until the inbox has loaded once.
     */
    public List<MailItemBean> mIndexList = new ArrayList<>();
    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_mail_list);
        // Registration is paired with unregister in onDestroy; the onEvent handlers below only
        // fire while this holds.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        mAccount = AccountManager.getInstance(this).getDefaultAccount();
        // initViews must come first, because the later init steps attach listeners to the adapter,
        // header and swipe layout it creates.
        initViews();
        initMailCatalogueView();
        initRefreshLayout();
        initLoadMore();
        initListener();
        // initData is last because it starts the first refresh, which needs the adapter, swipe
        // layout and load-more module set up above.
        initData();
        DrareZoMailHelper.Companion.getInstance().validateAccountConfig(this, mAccount);
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        // The search bar is inflated with no parent and then added as an adapter header, so it
        // scrolls with the list; initListener later finds its search row by id.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_mail_list_search_bar, null, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ExchangeMailListAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addHeaderView(mHeaderView);

        McEmptyLayout emptyLayout = new McEmptyLayout(this);
        // The adapter shows this view in place of rows whenever its item list is empty, for
        // example after a reply with no messages.
        mAdapter.setEmptyView(emptyLayout);
        emptyLayout.setStateAppearance(0, getString(R.string.mail_list_no_data));
    }

    private void initMailCatalogueView() {
        mCatalogueFragment = MailCatalogueFragment.Companion.newInstance(mAccount);
        FragmentHelper.addFragment(getSupportFragmentManager(), mCatalogueFragment, R.id.mail_catalogue_fragment);
        // Picking a folder stores its display name, name and server id before refresh, since
        // refresh and the requests it starts read those fields.
        mCatalogueFragment.setOnClickListener(new MailCatalogueFragment.NavListener() {
            @Override
            public void onFolderClick(@NonNull String displayName, @NonNull String folderName) {
                mCurrentDisplayName = displayName;
                mTvTitle.setText(mCurrentDisplayName);
                mCurrentFolderName = folderName;
                mFolderId = ExchangeFolder.getFolderId(folderName);
                refresh();
            }

            @Override
            public void onDismiss() {
                mMailCatalogueLay.setVisibility(View.GONE);
                mIvArrowImg.setImageResource(R.drawable.ic_arrow_down_000000);
                mTvOption.setVisibility(View.VISIBLE);
            }
        });

        mTvSubTitle.setText(AccountManager.getInstance(this).getDefaultAccount().getRealEmail());
        // Tapping the title leaves edit mode first, so an open selection is dropped before the
        // folder list appears.
        mLlTitleLay.setOnClickListener(v -> {
            closeEditMode();
            // Visibility is toggled first and then read back by the next two lines, so the arrow
            // icon and the option button always follow the new state: option hidden while the
            // folder list is open.
            mMailCatalogueLay.setVisibility(mMailCatalogueLay.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
            mIvArrowImg.setImageResource(mMailCatalogueLay.getVisibility() == View.VISIBLE?R.drawable.ic_arrow_up_000000:R.drawable.ic_arrow_down_000000);
            mTvOption.setVisibility(mMailCatalogueLay.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
        });
    }

    private void initRefreshLayout() {
        //设置刷新时的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(20, 142, 245));
        // A pull gesture runs the same refresh as a folder change, reloading from page zero.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ExchangeMailListActivity.this.refresh();
            }
        });
    }

    private void initLoadMore() {
        // The load-more module calls this when the list is scrolled near its end; loadMore picks
        // the server or the flagged filter by folder name.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Together with the next setting, an automatic next-page request needs a full first page;
        // a short first page already ended load-more in requestData.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        //当数据不满页的时候不会自动预加载下一页
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

    }

    private void initListener() {
        mTvOption.setOnClickListener(this);
        mLlCancel.setOnClickListener(this);
        mLlBottomLay.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mTvReadOption.setOnClickListener(this);
        mTvFlagOption.setOnClickListener(this);
        mTvDelOption.setOnClickListener(this);
        mIvWriteImg.setOnClickListener(this);
        mIvTopImg.setOnClickListener(this);
        mHeaderView.findViewById(R.id.ll_search_lay).setOnClickListener(this);
        //children click
        mAdapter.addChildClickViewIds(R.id.checkbox, R.id.ll_content_lay, R.id.action_flag,
                R.id.action_read, R.id.action_delete);
        // The same position is used for every child view, and it indexes the adapter data list,
        // which is assumed to exclude the header row.
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.checkbox || view.getId() == R.id.ll_content_lay) {//checkBox 和content点击操作
                    //多选模式状态点击则是修改选中状态，否则进入详情
                    if (mAdapter.isEditMode()) {
                        // In edit mode a tap only flips the row's check flag; refreshCheckNum then
                        // rebuilds mSelItemList and updates the counts and bottom bar.
                        mAdapter.getData().get(position).isCheck = !mAdapter.getData().get(position).isCheck;
                        refreshCheckNum();
                    } else {
                        MailItemBean mailItemBean = mAdapter.getData().get(position);
                        jumpToDetail(mailItemBean);
                    }
                } else if (view.getId() == R.id.action_flag) {//标签
                    // Swipe actions replace the selection with just this row, so the shared
                    // request code acts on one message even outside edit mode.
                    mSelItemList = new ArrayList<>();
                    mSelItemList.add(mAdapter.getData().get(position));
                    setFlagOption();
                } else if (view.getId() == R.id.action_read) {//已读未读
                    mSelItemList = new ArrayList<>();
                    mSelItemList.add(mAdapter.getData().get(position));
                    setReadMarksOption(true);
                } else if (view.getId() == R.id.action_delete) {//删除
                    // Inside the trash folder a delete removes the message for good; elsewhere it
                    // is moved to trash after an undo window.
                    boolean isDeleted = TextUtils.equals(mCurrentFolderName, mAccount.getTrashFolderName());
                    mSelItemList = new ArrayList<>();
                    mSelItemList.add(mAdapter.getData().get(position));
                    if (isDeleted) {
                        deleteMailOptions();
                    } else {
                        showRecoverSnackBar();
                    }
                }
            }
        });
        //recyclerView 状态
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button shows only when the list can still scroll upward and edit
                // mode is off; entering edit mode also hides it.
                mIvTopImg.setVisibility(mRecyclerView.canScrollVertically(-1) && !mAdapter.isEditMode() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

        });
    }

    /**
     * Starts on the inbox: its display name and local folder name are resolved through the local
     * store, the server folder id is derived, then the first refresh runs. If the store throws,
     * nothing is loaded and the title stays empty.
     */
    private void initData() {
        try {
            LocalStore localStore = mAccount.getLocalStore();
            mCurrentDisplayName = FolderInfoHolder.getDisplayName(getActivity(), mAccount, mAccount.getInboxFolderName());
            mTvTitle.setText(mCurrentDisplayName);
            mTvSubTitle.setText(mAccount.getRealEmail());
            mCurrentFolderName = localStore.getFolder(mAccount.getInboxFolderName()).getName();
            mFolderId = ExchangeFolder.getFolderId(mCurrentFolderName);
            mAdapter.setAccount(mAccount);
            refresh();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    //草稿箱中打开编辑，其他文件夹进入邮件详情
    private void jumpToDetail(MailItemBean mailItemBean) {
        // The reference uses the server item id; a null old item id becomes an empty string rather
        // than null.
        MessageReference reference = new MessageReference(mAccount.getUuid(), mCurrentFolderName, mailItemBean.getItemId(), null,
                mailItemBean.getOldItemID() == null ? "" : mailItemBean.getOldItemID().toString(), 0);
        if (TextUtils.equals(mCurrentFolderName, mAccount.getDraftsFolderName())) {
            DraftLauncher.openDraft(this, reference);
        } else {
            // Opening an unread message lowers the cached count locally, so the detail screen
            // receives the number it will have once the message is read.
            if (mailItemBean.getIsRead() == 0) {
                mCurrentUnReadNum--;
            }
            MessageViewActivity.start(this, reference, mCurrentUnReadNum);
        }
    }

    /**
     * Load-more follows the same split as refresh: the flagged view is filtered locally, other
     * folders ask the server for the next page.
     */
    private void loadMore() {
        if (mCurrentFolderName == null) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        if (mCurrentFolderName.contains("K9Mail-FLAGGED")) {
            getRedFlagMail();
        } else {
            requestData();
        }
    }

    /**
     * Builds a list request from a fixed early start date to now, for the current folder and
     * pageInfo.pageNo. A reply of page zero replaces the list; later pages are appended. Example:
     * a refresh loads page 0 with 15 items, pageNo becomes 1 and load-more stays open; the next
     * call asks for page 1, and if it returns 7 items they are appended and load-more ends.
     */
    private void requestData() {
        final int requestSeq = mListRequestSeq;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        mEndTime = simpleDateFormat.format(date);
        MailListBodyBean mailListBodyBean = new MailListBodyBean();
        mailListBodyBean.setFolderId(mFolderId);
        mailListBodyBean.setStart("1980-01-01 00:00:00");
        //结束时间为今天当前系统时间
        mailListBodyBean.setEnd(mEndTime);
        // The page number is read at call time, so refresh must reset pageInfo before calling this
        // method.
        mailListBodyBean.setPageNo(pageInfo.pageNo);
        mailListBodyBean.setPageSize(PAGE_SIZE);
        ExchangeOkhttp.Companion.provideExchangeRestClient(this)
                .getMailDataList(mailListBodyBean).subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // The body is parsed as a JSON array of MailItemBean through a Gson
                        // TypeToken, since a generic list type cannot be passed as a class.
                        if (requestSeq != mListRequestSeq) return;
                        Type type = new TypeToken<List<MailItemBean>>() {
                        }.getType();
                        List<MailItemBean> mailItemList = new ArrayList<>();
                        // If the body cannot be read, the empty list created above is used for the
                        // rest of this method, so a first page shows the empty view and load-more
                        // ends.
                        try {
                            mailItemList = new Gson().fromJson(responseBody.string(), type);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        }
                        // isFirstPage is checked before nextPage, so the first reply after a reset
                        // replaces the old items; refreshCheckNum then resyncs the selection with
                        // the new list.
                        if (pageInfo.isFirstPage()) {
                            mAdapter.setNewInstance(mailItemList);
                            refreshCheckNum();
                        } else {
                            mAdapter.addData(mailItemList);
                        }

                        // Fewer than PAGE_SIZE items means no further page, so load-more stops
                        // until the next refresh.
                        if (mailItemList.size() < PAGE_SIZE) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // The page advances only on success; after onError, the same page is asked
                        // for again on the next load-more.
                        pageInfo.nextPage();
                        // Only inbox replies update mIndexList, which the flagged view filters.
                        if (TextUtils.equals(mCurrentFolderName, mAccount.getInboxFolderName())) {
                            mIndexList = mAdapter.getData();
                        }

                        // An empty list hides the back-to-top button, which scrolling would not
                        // otherwise hide.
                        if(mAdapter.getData().size() == 0) mIvTopImg.setVisibility(View.GONE);

                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.getLoadMoreModule().setEnableLoadMore(true);

                    }

                    // Failure stops the spinner, marks load-more as failed and shows the error
                    // dialog; pageInfo is unchanged.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (requestSeq != mListRequestSeq) return;
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        mAdapter.getLoadMoreModule().loadMoreFail();
                        showErrorInfo(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Resets to page zero and reloads the current folder and its unread count. Load-more is
     * disabled until the reply arrives, so a scroll cannot ask for another page while the first
     * page is in flight.
     */
    private void refresh() {
        if (mCurrentFolderName == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        mListRequestSeq++;
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        mAdapter.setFolderName(mCurrentFolderName);
        // Must run before requestData, which reads pageNo to decide between replacing and
        // appending.
        pageInfo.reset();
        if (mCurrentFolderName.contains("K9Mail-FLAGGED")) {
            getRedFlagMail();
        } else {
            requestData();
        }
        // Runs without waiting for the list; for the flagged view it counts the adapter items just
        // set by getRedFlagMail.
        refreshUnReadNum();
    }

    /**
     * The flagged view has no server paging: it keeps only inbox items whose flag equals 1 and
     * replaces the whole list. Example: 40 inbox items with 3 flagged gives a three-row list, and
     * load-more ends because 3 is below PAGE_SIZE.
     */
    private void getRedFlagMail() {
        List<MailItemBean> mailItemList2 = new ArrayList<>();
        for (MailItemBean mailItemBean : mIndexList) {
            if (mailItemBean.getFlag() == 1) {
                mailItemList2.add(mailItemBean);
            }
        }
        mAdapter.setNewInstance(mailItemList2);
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);

        mAdapter.getLoadMoreModule().loadMoreEnd();
    }

    //刷新未读的数量
    private void refreshUnReadNum() {
        // The flagged view has no server folder, so its unread count is computed from the loaded
        // items.
        if (mCurrentFolderName.contains("K9Mail-FLAGGED")) {
            refreshFlagUnReadNum();
            return;
        }

        final int requestSeq = mListRequestSeq;
        FolderUnreadRequest mailPageBody = new FolderUnreadRequest();
        mailPageBody.folderId = mFolderId;
        // Asks the server for the folder's unread count and shows it in the title; any error is
        // ignored and the previous title stays.
        ExchangeOkhttp.Companion.provideExchangeRestClient(this).getFolderUnRead(mailPageBody).subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody value) {
                        if (requestSeq != mListRequestSeq) return;
                        try {
                            // The body is read as a plain integer. Zero shows only the display
                            // name; 3 shows the display name with 3 in the bar title format.
                            int unReadNum = Integer.parseInt(value.string());
                            mCurrentUnReadNum = unReadNum;
                            if (unReadNum == 0) {
                                mTvTitle.setText(mCurrentDisplayName);
                            } else {
                                mTvTitle.setText(getString(R.string.message_list_bar_title, mCurrentDisplayName, unReadNum));
                            }
                            // Posted after the count changes, so subscribers of DrawerOpenedEvent
                            // can reload their own counts.
                            EventBus.getDefault().post(new DrawerOpenedEvent());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {


                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Counts loaded items that are flagged and not marked read (isRead other than 1), then shows
     * the total in the title the same way as refreshUnReadNum.
     */
    private void refreshFlagUnReadNum() {
        int flagUnReadNum = 0;
        for (MailItemBean mailItemBean : mAdapter.getData()) {
            if (mailItemBean.getIsRead() != 1 && mailItemBean.getFlag() == 1) {
                flagUnReadNum++;
            }
        }

        mCurrentUnReadNum = flagUnReadNum;
        if (flagUnReadNum == 0) {
            mTvTitle.setText(mCurrentDisplayName);
        } else {
            mTvTitle.setText(getString(R.string.message_list_bar_title, mCurrentDisplayName, flagUnReadNum));
        }
        EventBus.getDefault().post(new DrawerOpenedEvent());
    }


    //更新已勾选的数量和文字状态
    private void refreshCheckNum() {
        // The selection is rebuilt from the rows' check flags on every call, so it always matches
        // what the adapter shows.
        mSelItemList = new ArrayList<>();
        for (MailItemBean itemBean : mAdapter.getData()) {
            if (itemBean.isCheck) {
                mSelItemList.add(itemBean);
            }
        }
        refreshRightOption(mSelItemList.size());
        refreshBottomState();
    }

    //刷新操作栏状态
    private void refreshBottomState() {
        // With nothing selected, every action is disabled; this guards the read, flag and delete
        // methods, which read the last element of mSelItemList.
        if (mSelItemList.size() == 0) {
            mCheckAll.setText(R.string.mail_list_select_all);
            mCheckAll.setChecked(false);
            mTvReadOption.setText(R.string.mail_list_action_mark_read);
            mTvReadOption.setEnabled(false);
            mTvFlagOption.setText(R.string.mail_list_action_flag);
            mTvFlagOption.setEnabled(false);
            mTvDelOption.setText(R.string.delete_action);
            mTvDelOption.setEnabled(false);
        } else {
            // The most recently added selection decides the labels, matching the item that
            // setReadMarksOption and setFlagOption use to choose the new value.
            MailItemBean mailItemBean = mSelItemList.get(mSelItemList.size() - 1);
            mTvReadOption.setText(mailItemBean.getIsRead() == 0 ? R.string.mail_list_action_mark_read : R.string.mail_list_action_mark_unread);
            mTvReadOption.setEnabled(true);
            mTvFlagOption.setText(mailItemBean.getFlag() == 0 ? R.string.mail_list_action_flag : R.string.mail_list_action_unflag);
            mTvFlagOption.setEnabled(true);

            // Select-all appears checked only when every loaded row is selected; unloaded pages
            // are not counted.
            if (mSelItemList.size() == mAdapter.getData().size()) {
                mCheckAll.setText(R.string.mail_list_unselect_all);
                mCheckAll.setChecked(true);
            } else {
                mCheckAll.setText(R.string.mail_list_select_all);
                mCheckAll.setChecked(false);
            }

            mTvDelOption.setEnabled(true);
            // Inside trash the delete button is labelled as a final delete, matching the branch
            // taken in onClick.
            boolean isDeleted = TextUtils.equals(mCurrentFolderName, mAccount.getTrashFolderName());
            mTvDelOption.setText(isDeleted ? R.string.mail_list_delete : R.string.delete_action);
        }
    }

    //刷新右侧状态栏
    @SuppressLint("NotifyDataSetChanged")
    private void refreshRightOption(int num) {
        // In edit mode the option button shows the selected count and the cancel area shows text
        // instead of the close icon.
        mTvOption.setText(mAdapter.isEditMode() ? getString(R.string.actionbar_selected, num) : getString(R.string.manage_identities_edit_action));
        mTvCancel.setText(mAdapter.isEditMode() ? getString(R.string.cancel) : "");
        mIvCancel.setVisibility(mAdapter.isEditMode() ? View.GONE : View.VISIBLE);
        // The full redraw makes rows show or hide their checkboxes after an edit-mode change, not
        // only after a check change.
        mAdapter.notifyDataSetChanged();
        mLlBottomLay.setVisibility(mAdapter.isEditMode() ? View.VISIBLE : View.GONE);

    }

    //取消编辑模式
    private void closeEditMode() {
        // Clearing the flags before refreshCheckNum makes it rebuild an empty selection and set
        // the bars back to their disabled, non-edit state.
        mSelItemList = new ArrayList<>();
        mAdapter.setEditMode(false);
        for (MailItemBean itemBean : mAdapter.getData()) {
            itemBean.isCheck = false;
        }
        mIvWriteImg.setVisibility(View.VISIBLE);
        refreshCheckNum();
    }


    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The option button only enters edit mode; leaving it goes through the cancel area, back
        // press or the title.
        if (id == R.id.tv_option) {//编辑、选中数
            if (mAdapter.isEditMode()) {
                return;
            } else {
                mAdapter.setEditMode(true);
                mIvWriteImg.setVisibility(View.GONE);
                mIvTopImg.setVisibility(View.GONE);
                refreshRightOption(0);
            }

        } else if (id == R.id.ll_cancel) {//取消、关闭
            if (mAdapter.isEditMode()) {
                closeEditMode();
            } else {
                finish();
            }
        } else if (id == R.id.check_all) {//全选、全不选
            // The CheckBox has already flipped its own state when the click arrives, so isChecked
            // gives the state the user just chose.
            if (mCheckAll.isChecked()) {
                for (MailItemBean itemBean : mAdapter.getData()) {
                    itemBean.isCheck = true;
                }
            } else {
                for (MailItemBean itemBean : mAdapter.getData()) {
                    itemBean.isCheck = false;
                }
            }
            refreshCheckNum();
        } else if (id == R.id.tv_read_option) {//设置未读、已读
            setReadMarksOption(true);
        } else if (id == R.id.tv_flag_option) {//设置标签
            setFlagOption();
        } else if (id == R.id.tv_del_option) {//删除
            // Mirrors the swipe delete: final delete in trash, undoable move elsewhere.
            boolean isDeleted = TextUtils.equals(mCurrentFolderName, mAccount.getTrashFolderName());
            if (isDeleted) {//在删除文件夹彻底删除
                deleteMailOptions();
            } else {//移到删除文件夹
                showRecoverSnackBar();
            }
        } else if (id == R.id.iv_write) {//写信
            DraftLauncher.compose(getActivity(), mAccount);
        } else if (id == R.id.iv_top) {//回到列表顶部
            mRecyclerView.smoothScrollToPosition(0);
        } else if (id == R.id.ll_search_lay) {//搜索
            ExchangeMessageSearchActivity.start(this, mFolderId, mCurrentFolderName);
        }
    }

    /**
     * Hides the selected rows at once and moves them to trash only after the snackbar closes
     * without undo. Undo sets isReBack and reloads from the server, which brings the rows back
     * because nothing was moved.
     */
    public void showRecoverSnackBar() {
        isReBack = false;
        // The list and the select-all flag are captured now, because onShown's closeEditMode
        // replaces mSelItemList before onDismissed needs these items.
        final List<MailItemBean> selected = mSelItemList;
        // When every loaded row is being removed, moveMessagesOptions reloads afterwards so the
        // next page can fill the list.
        final boolean selectAll = selected.size() == mAdapter.getData().size();
        Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.mail_has_deleted, Snackbar.LENGTH_SHORT);
        // 设置Snackbar的持续时间
        snackbar.setDuration(2000);
        // 添加操作按钮"Undo"，点击后将执行相应的动作。
        snackbar.setAction(R.string.action_undo, v -> {
            // Must be set before the snackbar is dismissed, because onDismissed checks it to skip
            // the move.
            isReBack = true;
            mSwipeRefreshLayout.setEnabled(true);
            refresh();
        }).setActionTextColor(Color.WHITE);
        // 监听 Snackbar 的消失事件
        snackbar.addCallback(new Snackbar.Callback() {

            // Runs on every dismissal, including timeout and swipe away; only undo, through
            // isReBack, stops the server move.
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                mSwipeRefreshLayout.setEnabled(true);
                if (!isReBack){
                    moveMessagesOptions(selectAll, selected);
                }
            }

            // The rows leave the list only once the snackbar is visible, and edit mode closes so
            // the next selection starts empty.
            @Override
            public void onShown(Snackbar sb) {
                super.onShown(sb);
                mAdapter.getData().removeAll(mSelItemList);
                mAdapter.notifyDataSetChanged();
                closeEditMode();
                // Pull-to-refresh is off while the snackbar shows, so a reload cannot bring back
                // rows that are waiting to be moved; onDismissed turns it back on.
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        // 显示 Snackbar
        snackbar.show();

    }

    public boolean isReBack = false;
    /**
     * Moves the given items to the trash folder on the server; on success removes them from the
     * adapter (they may already be gone), updates the unread count and, if isRefresh is set,
     * reloads the first page.
     */
    private void moveMessagesOptions(boolean isRefresh, List<MailItemBean> selItemList) {
        showLoading();
        List<String> uidList = new ArrayList<>();
        for (MailItemBean itemBean : selItemList) {
            uidList.add(itemBean.getItemId());
        }
        MoveOrCopyMessagesRequest request = new MoveOrCopyMessagesRequest();
        request.setItemIds(uidList.toArray(new String[]{}));
        // The target is the trash folder's server id, derived from its name the same way as
        // mFolderId.
        request.setFolderId(ExchangeFolder.getFolderId(mAccount.getTrashFolderName()));
        ExchangeOkhttp.Companion.provideExchangeRestClient(this)
                .moveMessagesToDel(request)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        hideTipsDialog();
                        mAdapter.getData().removeAll(selItemList);
                        mAdapter.notifyDataSetChanged();
                        refreshUnReadNum();
                        closeEditMode();
                        // refresh runs last, after the local removal and edit-mode close, so it
                        // starts from a clean selection.
                        if (isRefresh) refresh();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showErrorInfo(e);

                    }

                    @Override
                    public void onComplete() {
                        hideTipsDialog();
                    }
                });
    }

    /**
     * Permanently deletes the selected items with one request; it is reached only inside the trash
     * folder.
     */
    private void deleteMailOptions() {
        showLoading();
        List<String> uidList = new ArrayList<>();
        for (MailItemBean itemBean : mSelItemList) {
            uidList.add(itemBean.getItemId());
        }
        DeleteMessageRequest request = new DeleteMessageRequest();
        request.setItemIds(uidList.toArray(new String[]{}));
        ExchangeOkhttp.Companion.provideExchangeRestClient(this)
                .deleteMail(request)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        hideTipsDialog();
                        // Computed before the removal below, since after it the two sizes can no
                        // longer be compared; true means every loaded row went, so the first page
                        // is reloaded.
                        boolean isRefresh = mSelItemList.size() == mAdapter.getData().size();
                        mAdapter.getData().removeAll(mSelItemList);
                        mAdapter.notifyDataSetChanged();
                        refreshUnReadNum();
                        closeEditMode();
                        if (isRefresh) refresh();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showErrorInfo(e);

                    }

                    @Override
                    public void onComplete() {
                        hideTipsDialog();
                    }
                });

    }


    //设置标签
    private void setFlagOption() {
        // Sets every selected item's flag to the opposite of the last selected item's flag.
        // Example: last item has flag 0, so all selected items are sent and stored with flag 1.
        showLoading();
        List<String> uidList = new ArrayList<>();
        for (MailItemBean itemBean : mSelItemList) {
            uidList.add(itemBean.getItemId());
        }
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uidList.toArray(new String[]{}));
        // Throws on an empty selection; callers reach this only with at least one item, since the
        // bottom bar is disabled when nothing is selected.
        MailItemBean mailItemBean = mSelItemList.get(mSelItemList.size() - 1);
        request.setFlag(mailItemBean.getFlag() == 0 ? 1 : 0);
        ExchangeOkhttp.Companion.provideExchangeRestClient(this).setFlags(request)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        hideTipsDialog();
                        // Items are matched by item id rather than object identity, so the new
                        // flag reaches adapter rows whichever list mSelItemList was built from.
                        for (final MailItemBean adapterMailItemBean : mAdapter.getData()) {
                            for (MailItemBean itemBean : mSelItemList) {
                                if (itemBean.getItemId().equals(adapterMailItemBean.getItemId())) {
                                    adapterMailItemBean.setFlag(mailItemBean.getFlag() == 0 ? 1 : 0);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // In the flagged view the list is rebuilt from mIndexList, so an item just
                        // unflagged drops out.
                        if(mCurrentFolderName.contains("K9Mail-FLAGGED")) {
                            getRedFlagMail();
                        }

                        refreshUnReadNum();
                        closeEditMode();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showErrorInfo(e);

                    }

                    @Override
                    public void onComplete() {
                        hideTipsDialog();
                    }
                });
    }

    //设置未读、已读
    private void setReadMarksOption(boolean showDialog) {
        // The loading dialog is skipped for the silent mark-read sent by the MailReadEvent
        // handler.
        if(showDialog) showLoading();
        List<String> uidList = new ArrayList<>();
        for (MailItemBean itemBean : mSelItemList) {
            uidList.add(itemBean.getItemId());
        }
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uidList.toArray(new String[]{}));
        // As with flags, the last selected item decides the direction: isRead 0 sends and stores 1
        // for every selected item, anything else sends and stores 0.
        MailItemBean mailItemBean = mSelItemList.get(mSelItemList.size() - 1);
        request.setIsRead(mailItemBean.getIsRead() == 0 ? 1 : 0);
        ExchangeOkhttp.Companion.provideExchangeRestClient(this).setReadMarks(request)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        hideTipsDialog();
                        for (final MailItemBean adapterMailItemBean : mAdapter.getData()) {
                            for (MailItemBean itemBean : mSelItemList) {
                                if (itemBean.getItemId().equals(adapterMailItemBean.getItemId())) {
                                    adapterMailItemBean.setIsRead(mailItemBean.getIsRead() == 0 ? 1 : 0);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshUnReadNum();
                        closeEditMode();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showErrorInfo(e);

                    }

                    @Override
                    public void onComplete() {
                        hideTipsDialog();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @UiThread
    public void onEvent(MailReadEvent event) {
        // Events can arrive before the first page loads; with no items there is nothing to mark.
        if (mAdapter == null || mAdapter.getData().size() <= 0) {
            return;
        }
        for (MailItemBean mailItemBean : mAdapter.getData()) {
            if (TextUtils.equals(event.getItemId(), mailItemBean.getItemId())) {
                if (mailItemBean.getIsRead() == 0) {
                    mSelItemList = new ArrayList<>();
                    mSelItemList.add(mailItemBean);
                    // Only an item still shown as unread is sent, so a message opened again does
                    // not toggle back to unread.
                    setReadMarksOption(false);
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        DrareZoMailHelper.Companion.getInstance().clearDecryptCache(this);
    }

    /**
     * The spinner and load-more are reset so the screen does not come back showing a request still
     * in progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
    }

    /**
     * Zero-based page counter: isFirstPage tells requestData to replace rather than append, and
     * nextPage runs after each successful reply.
     */
    public class PageInfo2 {

        public int pageNo = 0;

        public boolean isFirstPage() {
            return pageNo == 0;
        }

        public void nextPage() {
            pageNo++;
        }

        public void reset() {
            pageNo = 0;
        }

    }

    /**
     * Removes a message deleted on another screen from the list by item id and refreshes the
     * unread count; unknown ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @UiThread
    public void onEvent(MailDeletedEvent event) {
        if (mAdapter == null || mAdapter.getData().size() <= 0) {
            return;
        }
        MailItemBean item = null;
        for (MailItemBean mailItemBean : mAdapter.getData()) {
            if (TextUtils.equals(event.getItemId(), mailItemBean.getItemId())) {
                item = mailItemBean;
                break;
            }
        }
        if (item != null) {
            // Only the first matching item is removed, because the search loop stops at the first
            // match.
            mAdapter.getData().remove(item);
            mAdapter.notifyDataSetChanged();
            refreshUnReadNum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.ExitEvent event) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.AccountSwitchEvent event) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MailEvents.CloseEvent event) {
        this.finish();
    }

    /**
     * Hides any loading dialog and shows the spinner at once, then reloads after 1.5 seconds on a
     * Handler for the current thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoldersRefreshEvent event) {
        ExchangeMailListActivity.this.hideTipsDialog();
        mSwipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(() -> refresh(), 1500);
    }

    /**
     * Chooses the dialog text by error type: an unknown host shows the network message, any other
     * error the server message plus the raw text. An authentication failure also opens the relogin
     * dialog and keeps the raw message here.
     */
    private void showErrorInfo(@NonNull Throwable e) {
        hideTipsDialog();
        String errorInfo = e.getMessage();
        if (e instanceof AuthenticationFailedException) {
            onAutoLoginFailedDialog();
        } else if (e instanceof UnknownHostException) {
            errorInfo = getString(R.string.meiclound_mail_net_error);
        } else {
            errorInfo = getString(R.string.meiclound_mail_server_error) + e.getMessage();
        }
        McDialogFragment.newInstance(new AlertDialog.Builder(this)
                .setMessage(errorInfo)
                .setPositiveButton(R.string.mail_action_sure, null)
                .create())
                .show(getSupportFragmentManager());

    }

    /**
     * Confirming sends the user to AddMailActivity with EXTRA_MODE set to 0 and closes this list.
     */
    private void onAutoLoginFailedDialog() {
        McDialogFragment.newInstance(new AlertDialog.Builder(this)
                .setMessage(getString(R.string.meiclound_mail_auto_login_fail))
                .setPositiveButton(R.string.mail_action_sure, (dialog, which) -> {
                    Intent intent = new Intent(ExchangeMailListActivity.this, AddMailActivity.class);
                    intent.putExtra("EXTRA_MODE", 0);
                    startActivity(intent);
                    finish();
                })
                .create())
                .show(getSupportFragmentManager());
    }

    /**
     * Back leaves edit mode first; only a second press outside edit mode reaches the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (mAdapter != null && mAdapter.isEditMode()) {
            closeEditMode();
        } else {
            super.onBackPressed();
        }
    }
}
