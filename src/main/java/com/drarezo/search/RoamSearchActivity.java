/*
 * Drives a message search screen that searches either the local message store or a remote roaming
 * message service. The switch between them is a view-model flag that the user sets. Filter state
 * lives in RoamSearchViewModel: keyword, session id, sender id, date range and the local/roam
 * flag. Every filter change writes to the view model and then calls onFilterDataChange, which
 * resets paging and dispatches to searchLocal or searchRoam. Local paging advances a limit/offset
 * window, while roam paging continues from a scroll id returned by the server. Session and sender
 * picks return through onActivityResult under request codes 20 and 21, the codes that
 * gotoChooseSession and gotoChoosePerson pass to the chooser.
 */
package com.drarezo.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.LocalListDataAdapter;
import com.drarezo.search.adapter.RoamFilterAdapter;
import com.drarezo.search.adapter.RoamListDataAdapter;
import com.drarezo.search.bean.RoamDataBean;
import com.drarezo.search.bean.RoamFilterBean;
import com.drarezo.search.popupwindows.ChooseDatePop;
import com.drarezo.search.popupwindows.ChooseRoamPop;
import com.drarezo.search.rest.SearchNetManager;
import com.drarezo.search.rest.SearchRequest;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.drarezo.search.searchUtils.SqlUtils;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.ResUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.jakewharton.rxbinding2.widget.RxTextView;
import app.core.util.date.DateFormatUtils;
import app.core.chat.session.sid.SidManager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * description:漫游消息搜索Activity
 */
public class RoamSearchActivity extends McBaseActivity {

    public final String TAG = RoamSearchActivity.class.getName();

    /**
     * mAction is read only by getDefaultFilterList in this class; which search actually runs is
     * decided by viewModel.isFilterRoam, not by this value.
     */
    public static final int ACTION_LOCAL = 1;   //Action: 本地搜索
    public static final int ACTION_ROAM = 2;    //Action:  漫游搜索

    /**
     * Intent key whose value onCreate copies into viewModel.filterKeyWord and into the search box;
     * the key spelling is used as it stands by both the starters and the reader.
     */
    public static final String EXTRA_KEY_WORK = "keywork";
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ACTION = "action";

    @BindView(R.id.im_back)
    public ImageView im_back;

    @BindView(com.aima.connect.ame.R.id.search_view)
    public McSearchView search_view;// 输入内容搜索

    @BindView(com.aima.connect.ame.R.id.item_layout)
    public LinearLayout item_layout; //当前搜索的会话

    @BindView(R.id.message_item_icon)
    public ImageView message_item_icon;    // 会话icon

    @BindView(R.id.message_item_title)
    public TextView message_item_title; // 会话昵称

    @BindView(R.id.tv_reset)
    public TextView tv_reset; // 重置按钮

    @BindView(com.branoro.wrap.R.id.refresh_layout)
    public SmartRefreshLayout refresh_layout; //刷新加载

    @BindView(R.id.list_condition)
    public RecyclerView list_condition;    //条件选择列表

    @BindView(R.id.list_data)
    public RecyclerView list_data;         //本地数据列表

    @BindView(R.id.roam_data)
    public RecyclerView roam_data;         //roam数据列表

    @BindView(R.id.layout_no_data_view)
    public LinearLayout layout_no_data_view;

    @BindView(R.id.layout_no_condition_view)
    public LinearLayout layout_no_condition_view;

    @BindView(R.id.sv_view)
    public ScrollView sv_view;

    @BindView(R.id.tv_data_empty_tips)
    public TextView tv_data_empty_tips;

    /**
     * Built with AndroidViewModelFactory.create instead of ViewModelProvider.get, so the instance
     * is not kept in the activity's ViewModelStore and a recreated activity starts with fresh
     * filter state.
     */
    public RoamSearchViewModel viewModel = null;  // 搜索有关逻辑放在VM
    public int mAction = ACTION_LOCAL;
    public String mSid, mName;

    /**
     * limit and offset page only the local search; resetLimitAndOffset restores 20 and 0, and
     * searchLocal moves offset forward by limit after each page.
     */
    public int limit = 20;
    public int offset = 0;

    public LocalListDataAdapter listDataAdapter; //本地搜索数据适配器
    public RoamListDataAdapter roamDataAdapter; //漫游搜索数据适配器
    public RoamFilterAdapter filterAdapter; //条件筛选适配器

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; both
     * starters below pass an Activity, so they never add the flag.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * local 跳转
     */
    public static void startByLocalSearch(Activity activity, String sid, String name, String keywork) {
        // The local variant also carries the session id and name, so initIntentData can pre-fill
        // the session filter and show the session header.
        Intent intent = new Intent(activity, RoamSearchActivity.class)
                .putExtra(EXTRA_ACTION, ACTION_LOCAL)
                .putExtra(EXTRA_KEY_WORK, keywork)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_SID, sid);
        startActivity(activity, intent);
    }

    public static void startByRoamSearch(Activity activity, String keyWork) {
        // The roam variant carries no sid, so initIntentData hides the session header and leaves
        // filterSessionId at the view model's default.
        Intent intent = new Intent(activity, RoamSearchActivity.class)
                .putExtra(EXTRA_ACTION, RoamSearchActivity.ACTION_ROAM)
                .putExtra(EXTRA_KEY_WORK, keyWork);
        startActivity(activity, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_search_activity_roam);

        // Binding must come before any view access, and the view model must exist before
        // initIntentData writes filterSessionId into it.
        ButterKnife.bind(this);

        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(RoamSearchViewModel.class);

        initIntentData();

        viewModel.filterKeyWord = getIntent().getStringExtra(EXTRA_KEY_WORK);
        search_view.getEditText().setText(viewModel.filterKeyWord);
        // Caps the search text at 50 characters, which also bounds the keyword sent to either
        // search.
        search_view.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // initView creates filterAdapter, which showFilterView fills later, so this order must be
        // kept.
        initView();

        initLocalListView();
        initRoamListView();

        showFilterView();

        // autoRefresh fires the refresh listener registered in initView, which runs the first
        // search with the keyword from the intent; the adapters and filter list must already be
        // set up.
        refresh_layout.autoRefresh();

    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * Picks the session header's id by sid type: the own uid for file transfer, the id from
     * getToId with a "|" separator for a contact, and for any other type the team looked up by
     * sid. An empty sid only hides the header.
     */
    private void initIntentData() {
        mAction = getIntent().getIntExtra(EXTRA_ACTION, ACTION_LOCAL);
        mSid = getIntent().getStringExtra(EXTRA_SID);
        mName = getIntent().getStringExtra(EXTRA_NAME);

        if (TextUtils.isEmpty(mSid)) {

            showSessionLayout(null, null, false, null);

        } else {

            SidType sidType = SidManager2.getInstance().getType(mSid);

            viewModel.filterSessionId = mSid; //会话参数

            if (sidType == SidType.FILE_TRANSFER) {
                showSessionLayout(MucSdk.uid(), getResources().getString(com.branoro.wrap.R.string.file_transfer), true, null);
            } else if (sidType == SidType.CONTACT) {
                showSessionLayout(SidManager2.getInstance().getToId(mSid, "|"), mName, true, null);
            } else {
                // Every sid type other than file transfer and contact takes this branch, and the
                // header is then drawn as a group from the team's id.
                TeamInfo teamInfo = SqlUtils.INSTANCE.getTeamInfoBySid(viewModel.filterSessionId);
                showSessionLayout(teamInfo.getTeam_id(), mName, false, teamInfo);
            }
        }
    }

    private void initView() {

        // Horizontal row of filter chips; the adapter starts with no data until showFilterView
        // supplies the default list.
        list_condition.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new RoamFilterAdapter(this, null);
        list_condition.setAdapter(filterAdapter);

        im_back.setOnClickListener(v -> {
            finish();
        });


        //输入框搜索
        search_view.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key as well as the keyboard's search action; returning
                // false leaves the event unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    viewModel.filterKeyWord = search_view.getEditText().getText().toString();
                    onFilterDataChange();
                }
                return false;
            }
        });


        // 输入内容变化时搜索，跳过初始值
        RxTextView.textChanges(search_view.getEditText())
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    // The 500 ms debounce starts a search only once typing pauses for half a
                    // second, and bindToLifecycle ends the subscription with the activity, so no
                    // search runs after it is gone.
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        // The text is read from the EditText when the event is delivered; onCreate
                        // and the editor action listener also copy text into filterKeyWord.
                        viewModel.filterKeyWord = search_view.getEditText().getText().toString();
                        onFilterDataChange();
                    }
                });

        // reset() supplies a fresh chip list; passing an empty id hides the session header, and a
        // new search then runs with the reset filters.
        tv_reset.setOnClickListener(v -> {
            List<RoamFilterBean> list = viewModel.reset();
            filterAdapter.setDatas(list);
            showSessionLayout("", "",false, null);
            onFilterDataChange();
        });


        // Load-more stays off until a refresh turns it on; the search callbacks switch it off
        // again when a page comes back short or the total is reached.
        refresh_layout.setEnableLoadMore(false);

        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.setEnableLoadMore(true);

                onFilterDataChange();

            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no filter there is nothing to page, so both spinners are closed at once;
                // otherwise the load-more footer would stay in its loading state.
                if (viewModel.checkEmptyFilter()) {
                    refresh_layout.finishRefresh();
                    refresh_layout.finishLoadMore();
                } else {
                    if (viewModel.isFilterRoam) {
                        searchRoam(false);
                    } else {
                        searchLocal(false);
                    }
                }
            }
        });

    }


    /**
     * Central entry point for every filter change. It resets paging, shows the reset button when
     * the view model says so, and then either shows the "no condition" placeholder or starts a
     * first-page search. The visibility set here is provisional, because the search callbacks set
     * it again when results arrive.
     */
    private void onFilterDataChange() {
        // 逻辑发生变化
        resetLimitAndOffset();

        boolean resetShow = viewModel.shouldResetShow();
        tv_reset.setVisibility(resetShow ? View.VISIBLE : View.GONE);

        if (viewModel.checkEmptyFilter()) {
            // 检查空筛选条件
            list_data.setVisibility(View.GONE);
            roam_data.setVisibility(View.GONE);

            sv_view.setVisibility(View.VISIBLE);
            layout_no_condition_view.setVisibility(View.VISIBLE);
            layout_no_data_view.setVisibility(View.GONE);

            // Both spinners must be closed here, since a pull or autoRefresh may have started them
            // and no search callback will run to end them.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        } else {
            // 条件过滤
            sv_view.setVisibility(View.GONE);
            layout_no_condition_view.setVisibility(View.GONE);
            layout_no_data_view.setVisibility(View.GONE);

            if (viewModel.isFilterRoam) {
                //漫游搜索
                viewModel.scrollId = "";
                searchRoam(true);

                list_data.setVisibility(View.GONE);
                roam_data.setVisibility(View.VISIBLE);
            } else {
                // 本地搜索
                searchLocal(true);

                list_data.setVisibility(View.VISIBLE);
                roam_data.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Load-more is turned back on here, because a previous short page may have switched it off.
     */
    private void resetLimitAndOffset() {
        limit = 20;
        offset = 0;
        refresh_layout.setEnableLoadMore(true);
    }


    /**
     * 本地搜索消息记录
     */
    private void searchLocal(boolean refresh) {
        // searchLocal sets no schedulers here, so the thread the results arrive on depends on the
        // Observable the view model returns. An empty first page under an active filter shows the
        // "no data" placeholder; the tip text depends on whether the user has roam permission.
        viewModel.searchLocal(limit, offset)
                .subscribe(datalists -> {
                    boolean isEmpty = viewModel.checkEmptyFilter();
                    if (refresh && !isEmpty && datalists.size() < 1) {

                        list_data.setVisibility(View.VISIBLE);
                        roam_data.setVisibility(View.GONE);

                        sv_view.setVisibility(View.VISIBLE);
                        layout_no_condition_view.setVisibility(View.GONE);
                        layout_no_data_view.setVisibility(View.VISIBLE);

                        if (RoamDataUtils.INSTANCE.hasRoamPermission()) {
                            tv_data_empty_tips.setText(getResources().getString(R.string.p_search_has_not_message_try));
                        } else {
                            tv_data_empty_tips.setText(getResources().getString(R.string.p_search_empty_tryroam_tips));
                        }

                    } else {

                        list_data.setVisibility(View.VISIBLE);
                        roam_data.setVisibility(View.GONE);

                        sv_view.setVisibility(View.GONE);
                        sv_view.setVisibility(View.GONE);
                        layout_no_condition_view.setVisibility(View.GONE);
                        layout_no_data_view.setVisibility(View.GONE);

                    }

                    if (datalists.size() < 1) {
                        refresh_layout.setEnableLoadMore(false);
                    }

                    // Paging example with limit 20: a full first page of 20 moves offset from 0 to
                    // 20 and keeps load-more on; a next page of 7 moves offset to 40 but turns
                    // load-more off, so offset 40 is never requested.
                    offset = offset + limit;

                    if (datalists.size() < limit) {
                        refresh_layout.setEnableLoadMore(false);
                    }

                    // 更新适配器数据
                    listDataAdapter.setmSessionid(viewModel.filterSessionId);
                    listDataAdapter.setKeyWord(viewModel.filterKeyWord);
                    // A refresh replaces the list; a load-more page is appended after the rows
                    // already shown.
                    if (refresh) {
                        listDataAdapter.setDatas(datalists);
                    } else {
                        listDataAdapter.addDatas(datalists);
                    }
                }, throwable -> {
                    // The spinners close only in onError and onComplete, so the Observable from
                    // searchLocal must terminate for the refresh header to close.
                    refresh_layout.finishRefresh();
                    refresh_layout.finishLoadMore();
                }, () -> {
                    refresh_layout.finishRefresh();
                    refresh_layout.finishLoadMore();
                });
    }


    /**
     * 搜索漫游消息
     */
    private void searchRoam(boolean refresh) {
        // The request is built from the view model's current filter fields, including the scroll
        // id kept from the previous response.
        SearchRequest params = viewModel.getNetParams();
        // The network call runs on the IO scheduler and results are handled on the main thread,
        // where the views are changed.
        SearchNetManager.getInstance().getClient(this).searchRoam(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataResult -> {
                    // getRoamData takes the rows already shown, the new beans and the refresh
                    // flag, and returns the complete list; it therefore replaces the adapter data
                    // through setDatas rather than being appended.
                    List<IMMessage> saveDatas = roamDataAdapter.getDatas();
                    List<RoamDataBean> dataBeans = dataResult.getData().getData();
                    // The returned scroll id is kept for the next load-more request;
                    // onFilterDataChange clears it before a new search.
                    viewModel.scrollId = dataResult.getData().getScrollId();
                    List<IMMessage> transBean = viewModel.getRoamData(saveDatas, dataBeans, refresh);

                    roamDataAdapter.setDatas(transBean);
                    roamDataAdapter.setKeyWord(viewModel.filterKeyWord);
                    roamDataAdapter.setmSessionid(viewModel.filterSessionId);


                    boolean isEmpty = viewModel.checkEmptyFilter();
                    // An empty first page under an active filter shows the "no data" placeholder
                    // with the same tip string that the local search uses when the user has no
                    // roam permission.
                    if (refresh && !isEmpty && transBean.size() < 1) {

                        list_data.setVisibility(View.GONE);
                        roam_data.setVisibility(View.VISIBLE);

                        sv_view.setVisibility(View.VISIBLE);
                        layout_no_condition_view.setVisibility(View.GONE);
                        layout_no_data_view.setVisibility(View.VISIBLE);

                        tv_data_empty_tips.setText(getResources().getString(R.string.p_search_empty_tryroam_tips));


                    } else {

                        list_data.setVisibility(View.GONE);
                        roam_data.setVisibility(View.VISIBLE);

                        sv_view.setVisibility(View.GONE);
                        layout_no_condition_view.setVisibility(View.GONE);
                        layout_no_data_view.setVisibility(View.GONE);

                    }

                    // Load-more stops once the accumulated list reaches the server's total; with a
                    // total of 45, a list holding 40 keeps it on and a list holding 45 turns it
                    // off.
                    if (transBean.size() >= dataResult.getData().getTotal()) {
                        refresh_layout.setEnableLoadMore(false);
                    }


                }, throwable -> {
                    // The placeholder is shown only when nothing is on screen yet, so a failed
                    // load-more keeps the results that were already listed.
                    List<IMMessage> datas = roamDataAdapter.getDatas();

                    if (datas == null || datas.size() < 1) {
                        list_data.setVisibility(View.GONE);
                        roam_data.setVisibility(View.VISIBLE);

                        sv_view.setVisibility(View.VISIBLE);
                        layout_no_condition_view.setVisibility(View.GONE);
                        layout_no_data_view.setVisibility(View.VISIBLE);
                    }


                    refresh_layout.finishLoadMore();

                    refresh_layout.finishRefresh();


                    // A host-resolution failure gets the generic network-failure message; any
                    // other error shows its raw message.
                    if (throwable.getMessage() != null && throwable.getMessage().contains("Unable to resolve host")) {
                        ToastUtils.showShort(getContext(), getResources().getString(R.string.p_contacts_load_network_failed));
                    } else {
                        ToastUtils.showShort(getContext(), throwable.getMessage());
                    }
                }, () -> {
                    refresh_layout.finishLoadMore();
                    refresh_layout.finishRefresh();
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of gotoChooseSession. The chooser returns a JSON object with uid, name, avatar
        // and isUser. For a group, avatar holds the TeamInfo JSON and the team id becomes the
        // session filter; otherwise the filter is the chat sid between the own uid and the chosen
        // uid.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            RoamFilterBean filterBean = filterAdapter.getItemByKey("session_key");
            String uidAppkeyMapJson = data.getStringExtra("uidAppkeyMapJson");
            try {
                JSONObject userInfo = new JSONObject(uidAppkeyMapJson);
                String uid = userInfo.optString("uid");
                String appKey = userInfo.optString("appKey");
                String name = userInfo.optString("name");
                String avatar = userInfo.optString("avatar");

                // optBoolean yields false when the key is absent, so a result without isUser but
                // with a non-empty avatar is handled as a group.
                Boolean isUser = userInfo.optBoolean("isUser");

                TeamInfo teamInfo = null;

                if (!isUser && !TextUtils.isEmpty(avatar)) {
                    //群聊组
                    teamInfo = new Gson().fromJson(avatar, TeamInfo.class);
                    viewModel.filterSessionId = teamInfo.getTeam_id();
                } else {
                    String sid = SidManager2.getInstance().getChatSid(MucSdk.uid(), uid);
                    viewModel.filterSessionId = sid;
                }

                showSessionLayout(uid, name, isUser, teamInfo);

                // The chip shows the chosen name, while its extra keeps the raw result JSON.
                filterBean.setValue(name);
                filterBean.setExtra(uidAppkeyMapJson);

                filterAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The search runs even when parsing failed, using whatever filter fields were set
            // before the exception.
            onFilterDataChange();
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {

            // Result of gotoChoosePerson: the chip shows the chosen uid, and its extra stores the
            // sid and uid as a small JSON object.
            RoamFilterBean filterBean = filterAdapter.getItemByKey("sender_key");

            String sid = data.getStringExtra("sid");

            String uid = data.getStringExtra("uid");

            String name = data.getStringExtra("name");

            filterBean.setValue(uid);

            String json = "{\"sid\": \"" + sid + "\",\"uid\": \"" + uid + "\"}";

            filterBean.setExtra(json);

            filterAdapter.notifyDataSetChanged();

            // This uid becomes the sender filter for the search that runs next.
            viewModel.filterSenderId = uid;

            onFilterDataChange();
        }

    }


    /**
     * Opens the contact or group chooser in single-select mode with the own account allowed; the
     * pick comes back in onActivityResult under request code 20.
     */
    private void gotoChooseSession() {
        String confirm = ConnectApplication.getInstance().getApplicationContext().getString(com.branoro.wrap.R.string.confirm);
        ChooseActivity.intent(this)
                .activity(this)
                .actionType(20)
                .confirmText(confirm)
                .canChooseOwn(true)
                .supportCustomerTitle(true)
                .isSingle(true)
                .requestCode(20)
                .start();
    }

    /**
     * 前往选择发送者
     */
    private void gotoChoosePerson() {
        // The sender chooser is scoped to the current session filter. It is told when that session
        // is a one-to-one chat, and the group-assistant option is enabled only for group chats.
        // The pick comes back under request code 21.
        String confirm = ConnectApplication.getInstance().getApplicationContext().getString(com.branoro.wrap.R.string.confirm);
        SidType sidType = SidManager2.getInstance().getType(viewModel.filterSessionId);
        boolean isSingleChat = sidType == SidType.CONTACT;
        ChooseActivity.intent(this)
                .activity(this)
                .actionType(21)
                .confirmText(confirm)
                .supportCustomerTitle(true)
                .sid(viewModel.filterSessionId)
                .isSingle(true)
                .isSingleChat(isSingleChat)
                .hasGroupAssistant(sidType == SidType.GROUPCHAT)
                .canChooseOwn(true)
                .requestCode(21)
                .start();
    }

    private void initLocalListView() {

        // A click opens the chat at the clicked message. The peer is chosen by direction: for a
        // message the user sent, it is the recipient's toId and app key; otherwise it is the
        // sender's fId and fApp. SINGLE_TOP with CLEAR_TOP reuses a chat activity already on the
        // stack instead of stacking a new one.
        list_data.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listDataAdapter = new LocalListDataAdapter(this, null);
        listDataAdapter.setOnItemClickListener(new LocalListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage IMMessage, String sessionId, int post) {
                V5ChatActivity.intent(getContext())
                        .sid(IMMessage.getSId())
                        .name(sessionId)
                        .uid(IMMessage.isSender() ? IMMessage.getToId() : IMMessage.getFId())
                        .appkey(IMMessage.isSender() ? IMMessage.getApp_key() : IMMessage.getfApp())
                        .msg(IMMessage)
                        .rollback(2)
                        .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
            }
        });
        list_data.setAdapter(listDataAdapter);
    }


    private void initRoamListView() {
        roam_data.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        roamDataAdapter = new RoamListDataAdapter(this, null);
        roamDataAdapter.setOnItemClickListener(new RoamListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage IMMessage, String sessionId, int post) {
                // Roam results open a detail screen for the message rather than the chat itself.
                RoamDetailActivity.startRoamDetailActivity(RoamSearchActivity.this, IMMessage, sessionId);
            }
        });
        roam_data.setAdapter(roamDataAdapter);

    }


    /**
     * 构建筛选列表
     */
    private void showFilterView() {
        // The default chips depend on mAction and mName; the keys used below and in
        // onActivityResult must match the keys in this list.
        List<RoamFilterBean> list = viewModel.getDefaultFilterList(mAction, mName);
        filterAdapter.setDatas(list);
        filterAdapter.setOnFilterItemClick(new RoamFilterAdapter.OnFilterItemClick() {
            @Override
            public void onItemClearClick(RoamFilterBean item, int position) {
                // Clearing a chip blanks its shown value and extra, resets the matching view-model
                // field (empty ids, zero dates) and hides the session header for the session chip,
                // then searches again.
                item.setValue(null);
                item.setExtra(null);
                filterAdapter.notifyDataSetChanged();

                if ("session_key".equals(item.getKey())) {
                    item_layout.setVisibility(View.GONE);
                    viewModel.filterSessionId = "";//重置
                } else if ("sender_key".equals(item.getKey())) {
                    viewModel.filterSenderId = "";
                } else if ("date_key".equals(item.getKey())) {
                    viewModel.filterBegin = 0;
                    viewModel.filterEnd = 0;
                }
                onFilterDataChange();
            }

            @Override
            public void onItemClick(RoamFilterBean filterBean, int position) {
                // Keys not listed here are ignored, so a chip with any other key does nothing when
                // tapped.
                switch (filterBean.getKey()) {
                    case "session_key":
                        // 选择会话
                        gotoChooseSession();


                        break;

                    case "local_roam_key":
                        // 选择搜索类型
                        showRoamPop();

                        break;

                    case "sender_key":
                        //选择发送者
                        gotoChoosePerson();

                        break;

                    case "date_key":
                        // 选择日期
                        showDatePop();
                        break;
                }
            }
        });
    }

    /**
     * 展示会话组件
     */
    private void showSessionLayout(String id, String name, final Boolean isUser, final TeamInfo teamInfo) {
        // A null or empty id hides the header. For a user, the chat sid is derived first so a
        // file-transfer session gets its fixed icon and title. For a group, the head image is
        // loaded only when teamInfo is present.
        if (TextUtils.isEmpty(id)) {
            item_layout.setVisibility(View.GONE);
        } else {
            item_layout.setVisibility(View.VISIBLE);
            message_item_title.setText(name);

            if (isUser) {
                String chatSid = SidManager2.getInstance().getChatSid(MucSdk.uid(), id);
                SidType type = SidManager2.getInstance().getType(chatSid);
                if (type == SidType.FILE_TRANSFER) {
                    message_item_icon.setImageResource(ResUtils.getDrawableIdByName(message_item_icon.getContext(), "p_session_file_tran"));
                    message_item_title.setText(getResources().getString(R.string.p_contacts_file_transfer));
                } else {
                    ConnectApplication.getInstance().loadProfilePicture(message_item_icon, id, null);
                }
            } else {
                if (teamInfo != null) {
                    GlideUtil.loadGroupHead(message_item_icon, teamInfo);
                }
            }

            // Tapping the header opens that chat: for a user through the derived chat sid, and for
            // a group with the id used as both sid and uid.
            item_layout.setOnClickListener(v -> {
                Intent intent;
                if (isUser) {
                    String chatSid = SidManager2.getInstance().getChatSid(MucSdk.uid(), id);
                    intent = V5ChatActivity.intent(getContext()).sid(chatSid).appkey(MucSdk.appKey()).uid(id)
                            .rollback(2)
                            .name(name).get();
                } else {
                    intent = V5ChatActivity.intent(getContext()).sid(id).appkey(MucSdk.appKey()).uid(id)
                            .rollback(2)
                            .name(name).get();
                }
                startActivity(intent);
            });
        }
    }


    /**
     * 弹出选择漫游搜索 PopWindows
     */
    private void showRoamPop() {
        ChooseRoamPop pop = new ChooseRoamPop(this);
        pop.setOnPopItemClick(new ChooseRoamPop.OnPopItemClick() {
            @Override
            public void onCancelClick() {
                pop.dismiss();
            }

            @Override
            public void onItemClick(int position) {
                String title = ConnectApplication.getInstance().getResources().getString(R.string.p_search_local_message);
                // Position 0 selects local and position 1 selects roam; any other position keeps
                // the local title and leaves the flag unchanged.
                switch (position) {
                    case 0:
                        title = ConnectApplication.getInstance().getResources().getString(R.string.p_search_local_message);
                        viewModel.isFilterRoam = false;
                        break;
                    case 1:
                        title = ConnectApplication.getInstance().getResources().getString(R.string.p_search_roam_message);
                        viewModel.isFilterRoam = true;
                        break;
                }

                // Position 0 is assumed to hold the local/roam chip, so getDefaultFilterList must
                // keep that chip first.
                filterAdapter.getItem(0).setValue(title);
                filterAdapter.notifyItemChanged(0);
                onFilterDataChange();
                pop.dismiss();
            }
        });
        pop.setOutSideDismiss(true);
        pop.setPopupGravity(Gravity.BOTTOM | Gravity.LEFT);
        pop.showPopupWindow();
    }


    /**
     * 弹出选择日期 PopWindows
     */
    private void showDatePop() {
        final ChooseDatePop pop = new ChooseDatePop(this);

        pop.setOnPopClickListener(new ChooseDatePop.OnPopClickListener() {
            @Override
            public void clickConfirm(long beginTime, long endTime) {
                viewModel.filterBegin = beginTime;
                viewModel.filterEnd = endTime;

                // A bound of 0 means no limit and shows the "unlimited" string; a begin of 0 with
                // a set end shows "unlimited-" followed by the formatted end time.
                String begin = beginTime == 0 ? getResources().getString(R.string.p_search_filter_unlimited) : DateFormatUtils.formatDate(beginTime);
                String end = endTime == 0 ? getResources().getString(R.string.p_search_filter_unlimited) : DateFormatUtils.formatDate(endTime);
                String dt = begin + "-" + end;

                // The chip stores the raw begin and end times as well as the display text, while
                // the view model's date fields drive the search.
                RoamFilterBean filterBean = filterAdapter.getItemByKey("date_key");
                filterBean.setBeginTime(beginTime);
                filterBean.setEndTime(endTime);
                filterBean.setValue(dt);

                filterAdapter.notifyDataSetChanged();

                // The pop is dismissed before the new search starts, so the result views are not
                // hidden behind it.
                pop.dismiss();

                onFilterDataChange();

            }
        });

        pop.setOutSideDismiss(true);

        pop.setPopupGravity(Gravity.BOTTOM | Gravity.LEFT);

        pop.showPopupWindow();
    }
}
