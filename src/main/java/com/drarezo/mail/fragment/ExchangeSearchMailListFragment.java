/*
 * Shows the Exchange mail search results in a list that supports pull-to-refresh and paging.
 * Arguments from newInstance give the folder id, keyword and folder name, which initData reads;
 * updateSearch or a swipe then calls refresh, which resets pageInfo and sends the first request.
 * Later pages come from the adapter's load-more callback. Every request is a getMailDataList call
 * on an io thread whose result is handled on the main thread. Folder names containing
 * "K9Mail-FLAGGED" take a separate path that keeps only flagged items. EventBus events for read,
 * deleted and refreshed folders keep the shown items in sync with changes made elsewhere.
 */
package com.drarezo.mail.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;
import com.melletix.k9.mail.store.exchange.model.MailItemBean;
import com.melletix.k9.mail.store.exchange.model.MailListBodyBean;
import com.melletix.k9.mail.store.exchange.request.ExchangeOkhttp;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.base.BaseFragment;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.AddMailActivity;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.adapter.ExchangeMailListAdapter;
import com.drarezo.widget.McEmptyLayout;
import com.branoro.fragment.McDialogFragment;

import app.core.mail.AccountManager;
import app.core.mail.message.MessageReference;
import app.core.mail.message.compose.DraftLauncher;
import app.core.mail.event.MailDeletedEvent;
import app.core.mail.event.MailReadEvent;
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
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 邮件搜索结果列表
 */
public class ExchangeSearchMailListFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in initData.
     */
    public static final String ARG_SEARCH_STR = "arg_search_str";
    public static final String ARG_SEARCH_FID = "arg_search_fid";
    public static final String ARG_SEARCH_FID_NAME = "arg_search_fid_name";

    public View mRootView;
    public RecyclerView mRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public ExchangeMailListAdapter mAdapter;
    /**
     * Holds the page number sent as pageNo. It is reset to 0 by refresh and advanced after each
     * successful requestData or getRedFlagMail response.
     */
    public final PageInfo2 pageInfo = new PageInfo2();
    /**
     * Page size sent to the server. A response with fewer items than this ends load-more. For
     * example, 12 items call loadMoreEnd, while 15 call loadMoreComplete so the next page can be
     * requested.
     */
    public static final int PAGE_SIZE = 15;
    public Account mAccount;
    public String mSearch;

    public String mFolderId;
    public String mCurrentFolderName;

    public String mIndexFolderId;
    public String mEndTime = "";
    public boolean mIsSearchAll = false;
    /**
     * Items whose read state setReadMarksOption changes; the last item's state decides the new
     * value.
     */
    public List<MailItemBean> mSelItemList = new ArrayList<>();
    /**
     * Runs the refresh a FoldersRefreshEvent asks for; onDestroyView drops a refresh still waiting.
     */
    private final Handler mRefreshHandler = new Handler();

    public static ExchangeSearchMailListFragment newInstance(String searchStr, String fid, String fidName) {
        ExchangeSearchMailListFragment fragment = new ExchangeSearchMailListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_STR, searchStr);
        args.putString(ARG_SEARCH_FID, fid);
        args.putString(ARG_SEARCH_FID_NAME, fidName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_exchange_search_maillist_lay, container, false);

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and turns load-more back on, because refresh disables load-more while
        // a request is pending.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes first so that events arriving during setup reach the onEvent
        // handlers.
        EventBus.getDefault().register(this);
        this.mAccount = AccountManager.getInstance(requireContext()).getDefaultAccount();
        // initViews must run before the other init calls, because they use mAdapter and
        // mSwipeRefreshLayout, which it creates.
        initViews();
        initRefreshLayout();
        initLoadMore();
        initListener();
        // No request is sent here. The list stays empty until updateSearch or a swipe calls
        // refresh.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mRefreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新搜索条件
     *
     * @param searchStr   搜索关键字
     * @param isSearchAll 是否用于全部邮件搜索
     */
    public void updateSearch(String searchStr, boolean isSearchAll) {
        // If updateSearch runs before onViewCreated, mAdapter is still null.
        this.mSearch = searchStr;
        this.mIsSearchAll = isSearchAll;
        // An empty folder id makes the request search across folders rather than one folder;
        // otherwise the folder given in the arguments is searched again.
        mFolderId = mIsSearchAll ? "" : requireArguments().getString(ARG_SEARCH_FID);
        mAdapter.setKeyword(mSearch);
        refresh();
    }

    private void initViews() {
        mRecyclerView = mRootView.findViewById(R.id.rv_list);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        mAdapter = new ExchangeMailListAdapter();
        // The adapter runs in search mode and receives the keyword through setKeyword in
        // updateSearch.
        mAdapter.setAnimationEnable(true);
        mAdapter.setSearchMode(true);
        mRecyclerView.setAdapter(mAdapter);

        McEmptyLayout emptyLayout = new McEmptyLayout(requireContext());
        mAdapter.setEmptyView(emptyLayout);
        // Shown in place of the list when the adapter has no data, such as after a search with no
        // results.
        emptyLayout.setStateAppearance(0, getString(R.string.mail_list_no_search_result));
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(20, 142, 245));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void initLoadMore() {
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Load-more fires on its own when the list reaches its end. It is not offered when the
        // list does not fill a page.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes the adapter's data list directly, so the clicked item is
                // the matching MailItemBean.
                MailItemBean item = mAdapter.getData().get(position);
                jumpToDetail(item);
            }
        });
    }

    private void jumpToDetail(MailItemBean item) {
        // The reference uses the account uuid, the folder name passed in the arguments and the
        // item id. A null old item id is sent as an empty string.
        MessageReference messageReference = new MessageReference(mAccount.getUuid(), mCurrentFolderName, item.getItemId(), null, null == item.getOldItemID() ? "" : item.getOldItemID().toString(), 0);
        // Items in the account's drafts folder open in the editor; all others open in the message
        // viewer.
        if (TextUtils.equals(mCurrentFolderName, mAccount.getDraftsFolderName())) {
            // 草稿箱直接打开编辑
            DraftLauncher.openDraft(requireContext(), messageReference);
        } else {
            MessageViewActivity.start(requireContext(), messageReference, 0);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFolderId = bundle.getString(ARG_SEARCH_FID);
            mSearch = bundle.getString(ARG_SEARCH_STR);
            mCurrentFolderName = bundle.getString(ARG_SEARCH_FID_NAME);
        }
        try {
            // Resolves the inbox's Exchange folder id from the local store's inbox folder name. A
            // MessagingException is only logged, so mIndexFolderId stays null.
            String folderName = mAccount.getLocalStore().getFolder(mAccount.getInboxFolderName()).getName();
            mIndexFolderId = ExchangeFolder.getFolderId(folderName);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        // Gives the adapter the account its items belong to.
        mAdapter.setAccount(mAccount);
    }

    private void loadMore() {
        // 判断是否红旗邮件
        if (mCurrentFolderName.contains("K9Mail-FLAGGED")) {
            getRedFlagMail();
            return;
        }
        requestData();
    }

    private void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more is disabled while the first page loads, so scrolling cannot start a request
        // for another page at the same time.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        mAdapter.setFolderName(mCurrentFolderName);
        // Page 0 makes the response replace the adapter's data instead of being appended.
        pageInfo.reset();

        // 判断是否红旗邮件
        if (mCurrentFolderName.contains("K9Mail-FLAGGED")) {
            getRedFlagMail();
            return;
        }
        requestData();
    }

    private void requestData() {
        // The end time is "now" in the device's default locale and time zone. It is recomputed on
        // every request, so each page covers up to the moment it is fetched.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mEndTime = df.format(new Date());

        MailListBodyBean bodyBean = new MailListBodyBean();
        // 时间段1980-01-01到当前时间
        bodyBean.setFolderId(mFolderId);
        bodyBean.setStart("1980-01-01 00:00:00");
        bodyBean.setEnd(mEndTime);
        // pageIndex counts from 0. After refresh it sends 0; the first successful response
        // advances it to 1 for the next loadMore.
        bodyBean.setPageNo(pageInfo.pageIndex);
        // 搜索关键字
        bodyBean.setBody(mSearch);
        bodyBean.setPageSize(PAGE_SIZE);
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                Type listType = new TypeToken<List<MailItemBean>>() {
                }.getType();
                List<MailItemBean> beans = new ArrayList<>();
                try {
                    // The response body is a JSON array of MailItemBean. If reading the body
                    // throws, beans remains the empty list and the code below still runs with it.
                    beans = new Gson().fromJson(responseBody.string(), listType);
                } catch (IOException e) {
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                }

                // The first page replaces the list; later pages are appended to it.
                if (pageInfo.isFirstPage()) {
                    mAdapter.setNewInstance(beans);
                } else {
                    mAdapter.addData(beans);
                }
                if (beans.size() < PAGE_SIZE) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();

                }
                // The page advances only after a successful response, so a failed page is asked
                // for again on the next load.
                pageInfo.nextPage();
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // Marks the load-more footer as failed so the user can retry, then shows the error
                // dialog.
                mAdapter.getLoadMoreModule().loadMoreFail();
                showErrorInfo(e);
            }

            @Override
            public void onComplete() {

            }
        };

        // 获取指定邮件目录邮件
        ExchangeOkhttp.Companion.provideExchangeRestClient(requireContext())
                .getMailDataList(bodyBean)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取红旗邮件
     */
    private void getRedFlagMail() {

        // Builds the same request as requestData, except for the folder id chosen below.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mEndTime = df.format(new Date());

        // 全部目录搜索时不限定目录
        MailListBodyBean bodyBean = new MailListBodyBean();
        // When searching all mail, the folder id is empty; otherwise it is the current folder.
        bodyBean.setFolderId(mIsSearchAll? "" : mFolderId);
        bodyBean.setStart("1980-01-01 00:00:00");
        bodyBean.setEnd(mEndTime);
        bodyBean.setPageNo(pageInfo.pageIndex);
        // 搜索关键字
        bodyBean.setBody(mSearch);
        bodyBean.setPageSize(PAGE_SIZE);
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                Type listType = new TypeToken<List<MailItemBean>>() {
                }.getType();
                List<MailItemBean> beans = new ArrayList<>();
                try {
                    beans = new Gson().fromJson(responseBody.string(), listType);
                    List<MailItemBean> beansTemp = new ArrayList<>();
                    for (MailItemBean bean : beans) {
                        // Only items whose flag equals 1 are kept. The others from the same server
                        // page are dropped.
                        if (bean.getFlag() == 1) {
                            beansTemp.add(bean);
                        }
                    }
                    // The first page replaces the list with its flagged items; later pages are
                    // appended, and pageInfo advances as in requestData.
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setNewInstance(beansTemp);
                    } else {
                        mAdapter.addData(beansTemp);
                    }
                    pageInfo.nextPage();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                    // The end check counts the server's items. For example, a full page of 15 with
                    // 4 flagged calls loadMoreComplete, so the next page can be requested.
                    if (beans.size() < PAGE_SIZE) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                mAdapter.getLoadMoreModule().loadMoreFail();
                showErrorInfo(e);
            }

            @Override
            public void onComplete() {

            }
        };

        // 获取指定邮件目录邮件
        ExchangeOkhttp.Companion.provideExchangeRestClient(requireContext()).getMailDataList(
                bodyBean).subscribeOn(Schedulers.io()).compose(
                bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 收到已读未读状态改变事件后，更新列表中相应项的状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @UiThread
    public void onEvent(MailReadEvent event) {
        // Nothing to update when the adapter does not exist yet or shows no items.
        if (null == mAdapter || mAdapter.getData().size() <= 0) {
            return;
        }

        for (MailItemBean bean : mAdapter.getData()) {
            if (TextUtils.equals(event.getItemId(), bean.getItemId())) {
                // Only an item still unread in this list gets a mark request; read items are left
                // alone.
                if (bean.getIsRead() == 0) {
                    mSelItemList = new ArrayList<>();
                    mSelItemList.add(bean);
                    // Passing false skips the loading dialog, because this runs in reaction to a
                    // viewed message.
                    setReadMarksOption(false);
                }
                // Only the first item with a matching id is handled.
                break;
            }
        }
    }

    /**
     * Sends one mark request for every item in mSelItemList and, on success, updates the matching
     * adapter items. refresh only decides whether the loading dialog is shown.
     */
    private void setReadMarksOption(boolean refresh) {
        if (refresh) {
            showLoading();
        }
        List<String> items = new ArrayList<>();
        for (MailItemBean bean : mSelItemList) {
            items.add(bean.getItemId());
        }
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(items.toArray(new String[]{}));
        MailItemBean lastItem = mSelItemList.get(mSelItemList.size() - 1);
        // The new state is the opposite of the last selected item's state. For example, an unread
        // item (0) is sent as 1, and the adapter item is then set to 1.
        request.setIsRead(lastItem.getIsRead() == 0 ? 1 : 0);
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                hideTipsDialog();
                // Matches by item id because the adapter holds its own bean instances.
                for (MailItemBean selItemBean : mAdapter.getData()) {
                    for (MailItemBean itemBean: mSelItemList) {
                        if (itemBean.getItemId().equals(selItemBean.getItemId())){
                            selItemBean.setIsRead(lastItem.getIsRead() == 0 ? 1 : 0);
                        }
                    }
                }
                // Redraws all rows after the read flags change.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the adapter items keep their old read state.
                showErrorInfo(e);
            }

            @Override
            public void onComplete() {
                // Closes the dialog also when the stream completes, as well as in onNext.
                hideTipsDialog();
            }
        };
        ExchangeOkhttp
                .Companion
                .provideExchangeRestClient(requireContext())
                .setReadMarks(request)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @UiThread
    public void onEvent(MailDeletedEvent event) {
        if (null == mAdapter || mAdapter.getData().size() <= 0) {
            return;
        }

        // Finds the first shown item whose id matches the deleted one.
        MailItemBean item = null;
        for (MailItemBean bean : mAdapter.getData()) {
            if (TextUtils.equals(event.getItemId(), bean.getItemId())) {
                item = bean;
                break;
            }
        }
        if (null != item) {
            // Removes the item straight from the adapter's data list, then redraws the whole list.
            mAdapter.getData().remove(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoldersRefreshEvent event) {
        hideTipsDialog();
        // Shows the spinner at once, then refreshes after 1500 ms on the main thread, unless the
        // view is destroyed before.
        mSwipeRefreshLayout.setRefreshing(true);
        mRefreshHandler.postDelayed(this::refresh, 1500);
    }

    /**
     * Offers to sign in again. Confirming opens AddMailActivity with EXTRA_MODE set to 0 and
     * finishes the host activity.
     */
    private void onAutoLoginFailedDialog() {
        McDialogFragment.newInstance(
                        (new AlertDialog.Builder(requireContext()))
                                .setMessage(getString(R.string.meiclound_mail_auto_login_fail))
                                .setPositiveButton(R.string.mail_action_sure, ((dialog, which) -> {
                                    Intent intent = new Intent(requireContext(), AddMailActivity.class);
                                    intent.putExtra("EXTRA_MODE", 0);
                                    startActivity(intent);
                                    Objects.requireNonNull(getActivity()).finish();
                                }))
                                .create()
                )
                .show(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
    }


    /**
     * Closes any tips dialog and then shows a message chosen by the exception type.
     */
    private void showErrorInfo(Throwable e) {
        hideTipsDialog();

        String errTips = e.getMessage();
        // An authentication failure first opens the sign-in dialog. errTips keeps the raw message
        // here, so the message dialog below is shown as well.
        if (e instanceof AuthenticationFailedException) {
            // token失效跳转到登录页面
            onAutoLoginFailedDialog();
        } else {
            if (e instanceof UnknownHostException) {
                // An unknown host is reported as a network error; any other error gets the
                // server-error text followed by its own message.
                errTips = getString(R.string.meiclound_mail_net_error);
            } else {
                errTips = getString(R.string.meiclound_mail_server_error) + e.getMessage();
            }
        }

        McDialogFragment.newInstance(
                        (new AlertDialog.Builder(requireContext()))
                                .setMessage(errTips)
                                .setPositiveButton(R.string.mail_action_sure, null)
                                .create()
                )
                .show(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
    }

    /**
     * Page counter for requestData and getRedFlagMail. Page 0 is the first page, and the number is
     * sent unchanged as pageNo.
     */
    public class PageInfo2 {
        public int pageIndex = 0;

        public boolean isFirstPage() {
            return pageIndex == 0;
        }

        public void nextPage() {
            pageIndex += 1;
        }

        public void reset() {
            pageIndex = 0;
        }
    }
}
