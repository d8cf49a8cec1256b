/*
 * Searches one chat's message history by keyword, sender, date range and source, either the local
 * message store or the roaming server, and opens a hit in the chat or in a roaming detail screen.
 * Filter chips, two popups and a person chooser write their choices into the shared view model,
 * and every change funnels through onFilterDataChange. That method resets paging, switches between
 * the no-condition, no-data and result views, and then starts searchLocal or searchRoam. Local
 * hits page by offset and limit in a plain list, while roaming hits page by a server scroll id
 * inside a pull-refresh layout. A roaming sync dialog opens on launch, and the search reruns when
 * sync finishes.
 */
package com.drarezo.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aima.connect.ame.R;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.RoamFilterAdapter;
import com.drarezo.search.adapter.RoamListDataAdapter;
import com.drarezo.search.bean.RoamDataBean;
import com.drarezo.search.bean.RoamFilterBean;
import com.drarezo.search.fragment.SearchResultFragment;
import com.drarezo.search.popupwindows.ChooseDatePop;
import com.drarezo.search.popupwindows.ChooseRoamPop;
import com.drarezo.search.rest.SearchNetManager;
import com.drarezo.search.rest.SearchRequest;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.roaming.RoamingFileActivity;
import com.drarezo.session.roaming.RoamingSyncDialogFragment;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.LottiePullRefreshHeader;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.jakewharton.rxbinding2.widget.RxTextView;
import app.core.util.date.DateFormatUtils;
import app.core.chat.session.sid.SidManager2;
import app.core.im.file.FileRoamingHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Filter values live in viewModel, while the paging counters for local search and the two result
 * adapters live in the activity; the roaming list and the local list are never shown together.
 */
public class RoamSearchGroupActivity extends McBaseActivity {
    @BindView(R.id.item_layout)
    public LinearLayout item_layout;
    @BindView(com.branoro.connect.R.id.list_condition)
    public RecyclerView list_condition;
    @BindView(R.id.search_view)
    public McSearchView search_view;
    @BindView(com.branoro.connect.R.id.tv_reset)
    public TextView tv_reset;

    @BindView(com.branoro.connect.R.id.list_data)
    public RecyclerView list_data;


    @BindView(com.branoro.connect.R.id.layout_no_condition_view)
    public LinearLayout layout_no_condition_view; //未选择任何条件时显示

    @BindView(com.branoro.connect.R.id.message_item_icon)
    public ImageView message_item_icon;
    @BindView(com.branoro.connect.R.id.message_item_title)
    public TextView message_item_title;

    @BindView(com.branoro.connect.R.id.roam_data)
    public RecyclerView roam_data;

    @BindView(com.branoro.wrap.R.id.refresh_layout)
    public SmartRefreshLayout refresh_layout;

    @BindView(com.branoro.connect.R.id.layout_no_data_view)
    public LinearLayout layout_no_data_view;




    @BindView(com.branoro.connect.R.id.layout_file)
    public LinearLayout layout_file;
    @BindView(com.branoro.connect.R.id.layout_image)
    public LinearLayout layout_image;
    @BindView(com.branoro.connect.R.id.layout_video)
    public LinearLayout layout_video;

    @BindView(com.branoro.connect.R.id.tv_data_empty_tips)
    public TextView tv_data_empty_tips;

    /**
     * Holds the filter chips; showRoamPop writes the chosen source label into position 0, and the
     * other chips are found by their key.
     */
    public RoamFilterAdapter filterAdapter;

    /**
     * Backs list_data with local search hits and appends pages as the list scrolls.
     */
    public RoamListDataAdapter listDataAdapter;
    /**
     * Backs roam_data inside refresh_layout, and each response replaces its whole list with the
     * list merged by viewModel.getRoamData.
     */
    public RoamListDataAdapter roamDataAdapter;


    public final String TAG = RoamSearchGroupActivity.class.getName();

    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TO_NAME = "extra_name";

    /**
     * The start helpers always pass ACTION_LOCAL, and mAction is handed to getDefaultFilterList
     * both on open and on reset.
     */
    public static final int ACTION_LOCAL = 1;
    public static final int ACTION_ROAM = 2;

    /**
     * TYPE_MEMBER marks a launch from a group and TYPE_MASK a launch from a single chat; when the
     * extra is missing, readers default to TYPE_MASK, which is treated as single chat.
     */
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_MASK = 0xff;

    public int mAction = ACTION_LOCAL;
    public String mSid;

    public RoamSearchGroupViewModel viewModel = null;

    /**
     * Local paging: limit is the page size and offset the next start row; both are restored to 20
     * and 0 by resetLimitAndOffset on every filter change.
     */
    public int limit = 20;
    public int offset = 0;
    /**
     * Cleared once a local page comes back shorter than limit, which stops the scroll listener
     * from asking for more.
     */
    public boolean isLocalCanloadMore = true;


    /**
     * Passes the group session id as EXTRA_SID, so mSid and the session filter both hold the group
     * id.
     */
    public static void startByGroupSearch(Activity activity,String sid,String name){
        Intent intent = new Intent(activity,RoamSearchGroupActivity.class);
        intent.putExtra(EXTRA_ACTION,ACTION_LOCAL);
        intent.putExtra(EXTRA_SID,sid);
        intent.putExtra(EXTRA_TYPE,TYPE_MEMBER);
        intent.putExtra(EXTRA_TO_NAME,name);
        activity.startActivity(intent);
    }

    /**
     * Puts the peer uid under EXTRA_SID, so for single chats mSid and filterSessionId hold that
     * uid.
     */
    public static void startBySingleSearch(Activity activity, String uid, String name){
        Intent intent = new Intent(activity,RoamSearchGroupActivity.class);
        intent.putExtra(EXTRA_ACTION,ACTION_LOCAL);
        intent.putExtra(EXTRA_SID,uid);
        intent.putExtra(EXTRA_TYPE,TYPE_MASK);
        intent.putExtra(EXTRA_TO_NAME,name);
        activity.startActivity(intent);
    }


    /**
     * The order matters here: filterSessionId must be set before initLocalListView and
     * initRoamListView copy it into the adapters, and initView must create filterAdapter before
     * showFilterView fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.p_search_activity_group_roam);
        ButterKnife.bind(this);
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(RoamSearchGroupViewModel.class);

        mAction = getIntent().getIntExtra(EXTRA_ACTION,ACTION_LOCAL);
        mSid = getIntent().getStringExtra(EXTRA_SID);
        viewModel.filterSessionId = getIntent().getStringExtra(EXTRA_SID);

        initView();
        initLocalListView();
        initRoamListView();
        showFilterView();
        initFunctionClick();

        // The sync dialog gets the same session id the search is filtered by.
        Bundle bundle = new Bundle();
        bundle.putString("sid",mSid);
        RoamingSyncDialogFragment.showDialog(getSupportFragmentManager(),bundle);

        // The listener is tied to this activity's lifecycle; when roaming sync completes, the
        // current filters are searched again so newly synced messages show up.
        MIMClient.registerListener(getLifecycle(), new MessageListener() {
            @Override
            public void roamingSyncDone() {
                onFilterDataChange();
            }
        });

    }


    /**
     * Sets up the filter chip row and the search box, and chooses the first visible panel from
     * whether any filter is set.
     */
    private void initView(){
        setToolbarTitle(com.branoro.connect.R.string.chat_record);

        list_condition.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        filterAdapter = new RoamFilterAdapter(this,null);
        list_condition.setAdapter(filterAdapter);


        // Caps the keyword at 50 characters.
        search_view.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        search_view.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also accepted, so a hardware enter key runs the search as well as
                // the keyboard's search key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    viewModel.filterKeyWord = search_view.getEditText().getText().toString();
                    onFilterDataChange();
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs.
                return false;
            }
        });
        // The debounce runs one search 500 ms after the last emission, so typing "abc" quickly
        // gives a single search rather than three. bindToLifecycle ends the subscription with the
        // activity, and the text is read from the EditText itself rather than from the emitted
        // value.
        RxTextView.textChanges(search_view.getEditText()).skipInitialValue().debounce(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // filterKeyWord is written here and by the keyboard action, so each search uses
                // the keyword currently in the field.
                viewModel.filterKeyWord = search_view.getEditText().getText().toString();
                onFilterDataChange();
            }
        });

        // Reset replaces the chips with the defaults for mAction and reruns the search; the view
        // model fields are not cleared in this handler.
        tv_reset.setOnClickListener(view -> {
            List<RoamFilterBean> defaultFilterList = viewModel.getDefaultFilterList(mAction);
            filterAdapter.setDatas(defaultFilterList);
            onFilterDataChange();
        });

        // Before the first search, an empty filter shows only the no-condition panel and hides
        // both result lists.
        if (viewModel.checkEmptyFilter()){
            list_data.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.GONE);
            layout_no_data_view.setVisibility(View.GONE);
            layout_no_condition_view.setVisibility(View.VISIBLE);
        }else {
            layout_no_condition_view.setVisibility(View.GONE);
            layout_no_data_view.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the local result list; hits open the chat scrolled to the message.
     */
    private void initLocalListView(){
        list_data.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        listDataAdapter = new RoamListDataAdapter(this,null);

        listDataAdapter.setOnItemClickListener(new RoamListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage message, String keyword, int times) {
                // The chat partner is the recipient when the current user sent the message and the
                // sender otherwise; the appkey is chosen the same way. The keyword is passed as
                // the name.
                V5ChatActivity.intent(getContext())
                        .sid(message.getSId())
                        .name(keyword)
                        .uid(message.isSender() ? message.getToId() : message.getFId())
                        .appkey(message.isSender() ? message.getApp_key() : message.getfApp())
                        .msg(message)
                        .rollback(1)
                        .start();
            }
        });
        listDataAdapter.setmSessionid(viewModel.filterSessionId);

        list_data.setAdapter(listDataAdapter);

        // Load-more fires on scroll only while isLocalCanloadMore holds, and searchLocal(false)
        // appends the next page at the current offset.
        list_data.addOnScrollListener(new SearchResultFragment.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLocalCanloadMore){
                    searchLocal(false);
                }
            }
        });
    }



    /**
     * Sets up the roaming list. Load-more stays off until a roaming search or pull refresh turns it on, and it is
     * turned off again once all server results are shown.
     */
    private void initRoamListView(){
        refresh_layout.setRefreshHeader(new LottiePullRefreshHeader(this));
        refresh_layout.setRefreshFooter(new McPullRefreshHeader(this));
        refresh_layout.setEnableLoadMore(false);

        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull refresh turns load-more back on, so a list that reached its total can
                // page again after refreshing.
                refreshLayout.setEnableLoadMore(true);
                onFilterDataChange();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the scrollId saved by the previous roaming response.
                searchRoam(false);
            }
        });

        roam_data.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        roamDataAdapter = new RoamListDataAdapter(this,null);
        roamDataAdapter.setOnItemClickListener(new RoamListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage message, String keyword, int times) {
                // Roaming hits open RoamDetailActivity instead of the chat.
                RoamDetailActivity.startRoamDetailActivity(RoamSearchGroupActivity.this,message,keyword);
            }
        });
        roamDataAdapter.setmSessionid(viewModel.filterSessionId);
        roam_data.setAdapter(roamDataAdapter);
    }


    /**
     * Wires the file, image and video entries. The file entry picks one of three targets from the
     * launch type and from whether FileRoamingHelper supports roaming files.
     */
    private void initFunctionClick(){
        layout_file.setOnClickListener(view->{
            int type = getIntent().getIntExtra(EXTRA_TYPE,TYPE_MASK);
            if (type == TYPE_MEMBER && FileRoamingHelper.isSupported()){
                // For a group, mSid is passed twice, both as the session and as the target id.
                FileRoamingHelper.openFiles(RoamSearchGroupActivity.this,mSid,mSid,getIntent().getStringExtra(EXTRA_TO_NAME), SidManager2.getInstance().getRoamSessionAppkey(mSid),"group-file");
            }else if (type != TYPE_MEMBER && FileRoamingHelper.isSupported()){
                // For a single chat, the peer id in mSid is paired with the current user's uid
                // from MucSdk.
                FileRoamingHelper.openFiles(RoamSearchGroupActivity.this,mSid,MucSdk.uid(),getIntent().getStringExtra(EXTRA_TO_NAME), SidManager2.getInstance().getRoamSessionAppkey(mSid),"single-file");
            }else {
                // Without FileRoamingHelper support, every extra of this activity is forwarded to
                // RoamingFileActivity.
                Intent intent = new Intent(getContext(), RoamingFileActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
        // 0: images, 1: videos
        layout_image.setOnClickListener(view->{
            SearchFileAndVideoActivity.startSearchFV(getContext(),0, mSid, getIntent().getStringExtra(EXTRA_TO_NAME));
        });
        layout_video.setOnClickListener(view->{
            SearchFileAndVideoActivity.startSearchFV(getContext(),1, mSid, getIntent().getStringExtra(EXTRA_TO_NAME));
        });
    }

    /**
     * Loads the default chips and handles clearing and clicking them.
     */
    private void showFilterView(){
        List<RoamFilterBean> defaultFilterList = viewModel.getDefaultFilterList(mAction);
        filterAdapter.setDatas(defaultFilterList);
        filterAdapter.setOnFilterItemClick(new RoamFilterAdapter.OnFilterItemClick() {
            @Override
            public void onItemClearClick(RoamFilterBean filterBean, int position) {
                // Clearing a chip empties its value and extra, resets the matching view model
                // field and reruns the search. Clearing the session chip also hides item_layout,
                // and clearing any other key changes only the chip.
                filterBean.setValue(null);
                filterBean.setExtra(null);
                filterAdapter.notifyDataSetChanged();
                if ("session_key".equals(filterBean.getKey())){
                    item_layout.setVisibility(View.GONE);
                    viewModel.filterSessionId = "";
                }else if ("sender_key".equals(filterBean.getKey())){
                    viewModel.filterSenderId = "";
                }else if ("date_key".equals(filterBean.getKey())){
                    viewModel.filterBegin = 0;
                    viewModel.filterEnd = 0;
                }
                onFilterDataChange();
            }

            @Override
            public void onItemClick(RoamFilterBean filterBean, int position) {
                // Each chip key opens its own picker; keys not listed here, including session_key,
                // do nothing on click.
                switch (filterBean.getKey()){
                    case "local_roam_key":
                        showRoamPop();
                        break;
                    case "sender_key":
                        gotoChoosePerson();
                        break;
                    case "date_key":
                        showDatePop();
                        break;
                }
            }
        });
    }

    /**
     * The one entry point for every filter change. It resets paging, shows the reset button when
     * the view model asks for it, then shows the no-condition panel or starts the search for the
     * chosen source.
     */
    private void onFilterDataChange(){
        resetLimitAndOffset();

        boolean shouldResetShow = viewModel.shouldResetShow();
        tv_reset.setVisibility(shouldResetShow ? View.VISIBLE : View.GONE);
        if (viewModel.checkEmptyFilter()){
            list_data.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.GONE);
            layout_no_data_view.setVisibility(View.GONE);
            layout_no_condition_view.setVisibility(View.VISIBLE);
        }else {
            layout_no_data_view.setVisibility(View.GONE);
            layout_no_condition_view.setVisibility(View.GONE);

            if (viewModel.isFilterRoam){
                // Clearing scrollId makes the roaming search start from the first page; load-more
                // is re-enabled for the new search.
                viewModel.scrollId = "";
                refresh_layout.setEnableLoadMore(true);
                searchRoam(true);
                list_data.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.VISIBLE);
            }else {
                searchLocal(true);
                list_data.setVisibility(View.VISIBLE);
                refresh_layout.setVisibility(View.GONE);
            }
        }
    }

    private void resetLimitAndOffset(){
        limit = 20;
        offset = 0;
        isLocalCanloadMore = true;
    }


    /**
     * Fetches one local page at the current limit and offset. With refresh true it replaces the
     * list; otherwise it appends to it.
     */
    private void searchLocal(boolean refresh) {
        viewModel.searchLocal(limit,offset)
                .subscribe(new io.reactivex.functions.Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> msgList) throws Exception {

                        boolean isEmptyFilter = viewModel.checkEmptyFilter();
                        // Only a refresh with an active filter and zero hits shows the no-data
                        // panel; an empty load-more page just keeps the list. The tip text depends
                        // on hasRoamPermission.
                        if (refresh && !isEmptyFilter && msgList.size() < 1) {
                            list_data.setVisibility(View.GONE);
                            refresh_layout.setVisibility(View.GONE);
                            layout_no_condition_view.setVisibility(View.GONE);
                            layout_no_data_view.setVisibility(View.VISIBLE);
                            if (RoamDataUtils.INSTANCE.hasRoamPermission()){
                                tv_data_empty_tips.setText(getResources().getString(com.branoro.connect.R.string.p_search_has_not_message_try));
                            }else {
                                tv_data_empty_tips.setText(getResources().getString(com.branoro.connect.R.string.p_search_empty_tryroam_tips));
                            }

                            return;
                        }else {
                            list_data.setVisibility(View.VISIBLE);
                            refresh_layout.setVisibility(View.GONE);
                            layout_no_data_view.setVisibility(View.GONE);
                            layout_no_condition_view.setVisibility(View.GONE);
                        }

                        // Offset always advances by a full limit. With limit 20 and offset 0, a
                        // page of 20 leaves offset at 20 with more allowed; if the next page
                        // returns 7, offset becomes 40 and isLocalCanloadMore turns false.
                        if (msgList.size() < 1){
                            isLocalCanloadMore = false;
                        }
                        offset = limit + offset;
                        if (msgList.size() < limit){
                            isLocalCanloadMore = false;
                        }
                        // The keyword is set on the adapter before the data, so the new rows are
                        // built with the current keyword.
                        listDataAdapter.setKeyWord(viewModel.filterKeyWord);
                        if (refresh){
                            listDataAdapter.setDatas(msgList);
                        }else {
                            listDataAdapter.addDatas(msgList);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // Errors and completion of the local search are ignored, so a failed page
                    // leaves the list as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }


    /**
     * Runs the roaming request on the io scheduler and handles the response on the main thread.
     * viewModel.getNetParams builds the request, including the current scrollId.
     */
    private void searchRoam(boolean refresh){
        SearchRequest searchRequest = viewModel.getNetParams();
        SearchNetManager.getInstance().getClient(this).searchRoam(searchRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                        // The current adapter list, the new server beans and the refresh flag go
                        // to getRoamData, and the list it returns replaces the adapter data whole.
                        List<IMMessage> datas = roamDataAdapter.getDatas();
                        List<RoamDataBean> roamDataBeans = result.getData().getData();
                        // Saved for the next load-more request; onFilterDataChange clears it so a
                        // new search starts over.
                        viewModel.scrollId = result.getData().getScrollId();

                        datas = viewModel.getRoamData(datas, roamDataBeans, refresh);
                        roamDataAdapter.setDatas(datas);
                        roamDataAdapter.setKeyWord(viewModel.filterKeyWord);
                        roamDataAdapter.setmSessionid(viewModel.filterSessionId);
                        boolean isEmptyFilter = viewModel.checkEmptyFilter();
                        // An empty first page under an active filter shows the no-data panel with
                        // the try-roam tips; otherwise the roaming list stays visible.
                        if (refresh && !isEmptyFilter && datas.size() < 1){
                            list_data.setVisibility(View.GONE);
                            refresh_layout.setVisibility(View.GONE);
                            layout_no_condition_view.setVisibility(View.GONE);
                            layout_no_data_view.setVisibility(View.VISIBLE);
                            tv_data_empty_tips.setText(getResources().getString(com.branoro.connect.R.string.p_search_empty_tryroam_tips));
                            return;
                        }else {
                            list_data.setVisibility(View.GONE);
                            refresh_layout.setVisibility(View.VISIBLE);
                            layout_no_condition_view.setVisibility(View.GONE);
                            layout_no_data_view.setVisibility(View.GONE);
                        }

                        // Load-more turns off once the shown list reaches the server total. For a
                        // total of 45, it turns off when the merged list holds 45 items.
                        if (datas.size() >= result.getData().getTotal()){
                            refresh_layout.setEnableLoadMore(false);
                        }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request first stops both indicators; a host-resolution failure
                        // gets the localized network message and any other error shows its raw
                        // message.
                        refresh_layout.finishLoadMore();
                        refresh_layout.finishRefresh();
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Unable to resolve host")){
                            ToastUtils.showShort(getContext(),getResources().getString(com.branoro.connect.R.string.p_contacts_load_network_failed));
                        }else {
                            ToastUtils.showShort(getContext(),throwable.getMessage());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // On success the refresh and load-more indicators are stopped here in the
                        // completion callback, not in the result handler.
                        refresh_layout.finishLoadMore();
                        refresh_layout.finishRefresh();
                    }
                });
    }


    @Override
    public boolean hasActionbar() {
        return true;
    }


    /**
     * Position 0 selects local messages and position 1 roaming messages. Any other position keeps
     * the local label but leaves isFilterRoam unchanged.
     */
    private void showRoamPop(){
        ChooseRoamPop chooseRoamPop = new ChooseRoamPop(this);
        chooseRoamPop.setOnPopItemClick(new ChooseRoamPop.OnPopItemClick() {
            @Override
            public void onItemClick(int position) {
                String value = ConnectApplication.getInstance().getResources().getString(com.branoro.connect.R.string.p_search_local_message);
                switch (position){
                    case 0:
                        value = ConnectApplication.getInstance().getResources().getString(com.branoro.connect.R.string.p_search_local_message);
                        viewModel.isFilterRoam = false;
                        break;
                    case 1:
                        value = ConnectApplication.getInstance().getResources().getString(com.branoro.connect.R.string.p_search_roam_message);
                        viewModel.isFilterRoam = true;
                        break;
                }

                // The source chip is always the first item in filterAdapter.
                RoamFilterBean roamFilterBean = filterAdapter.getItem(0);
                roamFilterBean.setValue(value);
                filterAdapter.notifyItemChanged(0);
                // The search reruns before the popup closes, so the panels switch to the chosen
                // source right away.
                onFilterDataChange();
                chooseRoamPop.dismiss();
            }

            @Override
            public void onCancelClick() {
                chooseRoamPop.dismiss();
            }
        });

        chooseRoamPop.setOutSideDismiss(true);
        chooseRoamPop.setPopupGravity(Gravity.BOTTOM | Gravity.LEFT);
        chooseRoamPop.showPopupWindow();
    }

    /**
     * A begin or end of 0 means that side is unbounded and shows the "unlimited" text. For
     * example, begin 0 with an end set gives the label "<unlimited>-<formatted end>".
     */
    private void showDatePop(){
        ChooseDatePop chooseDatePop = new ChooseDatePop(this);
        chooseDatePop.setOnPopClickListener(new ChooseDatePop.OnPopClickListener() {
            @Override
            public void clickConfirm(long begin, long end) {
                viewModel.filterBegin = begin;
                viewModel.filterEnd = end;

                String time = "";
                String start = begin == 0 ? getResources().getString(com.branoro.connect.R.string.p_search_filter_unlimited) :  DateFormatUtils.formatDate(begin);
                String stop = end == 0 ? getResources().getString(com.branoro.connect.R.string.p_search_filter_unlimited) : DateFormatUtils.formatDate(end);
                time += (start + "-");
                time += stop;

                // The chip keeps the raw times as well as the display label.
                RoamFilterBean filterBean = filterAdapter.getItemByKey("date_key");
                filterBean.setBeginTime(begin);
                filterBean.setEndTime(end);
                filterBean.setValue(time);
                filterAdapter.notifyDataSetChanged();
                chooseDatePop.dismiss();
                onFilterDataChange();
            }
        });
        chooseDatePop.setOutSideDismiss(true);
        chooseDatePop.setPopupGravity(Gravity.BOTTOM | Gravity.LEFT);
        chooseDatePop.showPopupWindow();
    }


    /**
     * Opens the member chooser for a single pick with request code 22, which onActivityResult
     * matches. Single-chat mode is used only for TYPE_MASK launches, and the group assistant is
     * offered only for other launch types.
     */
    private void gotoChoosePerson(){
        String confirmOk = ConnectApplication.getInstance().getApplicationContext().getString(com.branoro.wrap.R.string.confirm);
        int type = getIntent().getIntExtra(EXTRA_TYPE,TYPE_MASK);
        ChooseActivity.intent(this).activity(this).actionType(22)
                .confirmText(confirmOk)
                .sid(mSid)
                .supportCustomerTitle(true)
                .isSingle(true)
                .isSingleChat(type == TYPE_MASK)
                .hasGroupAssistant(type != TYPE_MASK)
                .requestCode(22)
                .start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22: result of choosing the sender filter
        if (requestCode == 22) {
            // A cancelled chooser leaves the sender filter as it was; on RESULT_OK, data is read
            // without a null check.
            if (resultCode == RESULT_OK) {
                RoamFilterBean filterSender = filterAdapter.getItemByKey("sender_key");
                String chooseSid = data.getStringExtra("sid");
                String chooseUid = data.getStringExtra("uid");
                data.getStringExtra("name");

                // The chip shows the chosen uid, its extra stores the sid and uid as a JSON string
                // built by concatenation, and the uid becomes the view model's sender filter
                // before the search reruns.
                filterSender.setValue(chooseUid);
                filterSender.setExtra("{\"sid\": \"" + chooseSid + "\",\"uid\": \"" + chooseUid + "\"}");
                filterAdapter.notifyDataSetChanged();
                viewModel.filterSenderId = chooseUid;
                onFilterDataChange();
            }
        }
    }
}
