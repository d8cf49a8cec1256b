package com.drarezo.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.UserStatusHelper;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.MemberUserLiveData;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.utils.AppUtil;
import com.branoro.widget.Sidebar;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import app.core.im.sdk.manager.TeamManager;
import app.core.prefs.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 群成员
 *
 */
public class GroupMemberActivity extends McBaseActivity {
    /**
     * Intent extra keys read once in onCreate; callers put the group id under "sid", one of the
     * MODE_ constants under "mode", and the two booleans under the other keys, which default to
     * false when absent.
     */
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_ENTER_MODE = "mode";
    public static final String EXTRA_IS_DEPART_GROUP = "isDepartGroup";
    public static final String EXTRA_IS_COCO_GROUP = "isCoCoGroup";
    /**
     * Only modes 2 to 5 get an adapter edit mode in onCreate; any other value, including
     * MODE_CHAT_AT and the default 0 for a missing extra, falls to the default branch and finishes
     * the activity.
     */
    public static final int MODE_CHAT_AT = 1;//@某人
    public static final int MODE_GROUP_SETTING_MEMBER = 2;//群聊设置 查看成员
    public static final int MODE_GROUP_SETTING_MANAGER = 3;
    public static final int MODE_TRANSFER = 4;//转让群
    public static final int MODE_GROUP_MANAGER = 5;//设置管理员

    /**
     * Letter index on the right edge; its letters and height are rebuilt in refreshView from the
     * adapter sections, and its current letter follows the sticky header as the list scrolls.
     */
    @BindView(R.id.sidebar)
    public Sidebar sidebar;
    @BindView(R.id.group_member_list)
    public StickyListHeadersListView stickyListHeadersListView;
    @BindView(com.branoro.wrap.R.id.empty_layout)
    public View emptyLayout;
    @BindView(R.id.dialog_tv)
    public TextView dialogTv;
    /**
     * The edit text inside the search header created in afterViews; it feeds both the immediate
     * empty-text reset and the debounced search.
     */
    public EditText searchTv;

    /**
     * Group id that every listener callback compares against, so events for other groups are
     * ignored; it is also the key stored in the synced-group list in refreshMembersData.
     */
    public String sid;
    //上下文模式
    @IntRange(from = 0, to = 3)
    public int enterMode;
    /**
     * Scratch list reused by every search: cleared, filled with matching members, then handed to
     * handleData with isCache false.
     */
    public ArrayList<Member> searchResult;
    /**
     * Becomes false once a creatorChange event shows someone other than the current user giving up
     * ownership; after that, transfer clicks only show a toast instead of the confirm dialog.
     */
    public boolean transAble = true;//是否可转让

    /**
     * When true, the NORMAL toolbar never gets the manage menu, whatever role the current member
     * has.
     */
    public boolean isDepartGroup;
    public boolean isCocoGroup;
    /**
     * Holds the member rows, the selection and the edit mode; the toolbar, the navigation button
     * and the click handling all branch on its getEditMode().
     */
    public GroupMemberAdapter mAdapter;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the event is dispatched, so any touch on the screen, including a scroll of
        // the list, first closes the soft keyboard.
        KeyboardUtils.hideSoftInput(GroupMemberActivity.this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(EXTRA_SID);
        enterMode = getIntent().getIntExtra(EXTRA_ENTER_MODE, 0);
        isDepartGroup = getIntent().getBooleanExtra(EXTRA_IS_DEPART_GROUP, false);
        isCocoGroup = getIntent().getBooleanExtra(EXTRA_IS_COCO_GROUP, false);
        // The anonymous subclass reports hasOnline from whether getActivity() is a
        // GroupMemberActivity, and UserStatusHelper.attach is given this adapter after afterViews.
        mAdapter = new GroupMemberAdapter() {
            @Override
            public boolean hasOnline() {
                return GroupMemberActivity.this.getActivity() instanceof GroupMemberActivity;
            }
        };
        // The edit mode must be set before afterViews and before the toolbar menu is built,
        // because onCreateOptionsMenu and the navigation button handler both read it.
        switch (enterMode) {
            case MODE_GROUP_SETTING_MEMBER: {
                //群聊设置->查看群成员
                mAdapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
            }
            break;
            case MODE_GROUP_SETTING_MANAGER: {
                mAdapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
            }
            break;
            case MODE_TRANSFER:
                mAdapter.setEditMode(GroupMemberAdapter.EditMode.TRANSFER);
                break;
            case MODE_GROUP_MANAGER:
                mAdapter.setEditMode(GroupMemberAdapter.EditMode.MANAGER_SET2);
                break;
            default:
                finish();
                break;
        }
        afterViews();
        UserStatusHelper.attach(this, mAdapter, sid);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.group_member_title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilds the toolbar for the adapter's edit mode. Every mode except NORMAL turns the
        // navigation icon into a plain "cancel" text button, and NORMAL restores the icon from the
        // theme attribute.
        switch (mAdapter.getEditMode()) {
            case MANAGER_SET2:
            case MANAGER_SET: {
                getMenuInflater().inflate(R.menu.group_member_set_manager, menu);
                setToolbarTitle(R.string.p_session_group_setting_set_manager);
                getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                getNavigationButton().setText(R.string.p_session_group_setting_cancel);
                return true;
            }
            case MEMBER_DEL: {
                getMenuInflater().inflate(R.menu.group_member_manage_del, menu);
                // The delete title includes the selection count; onCheckChange invalidates the
                // menu on every check, so with 3 members ticked the item is rebuilt with 3
                // formatted in.
                menu.findItem(R.id.action_manage_del).setTitle(
                        getString(R.string.p_session_group_setting_member_delete, mAdapter.getSelected().size()));
                setToolbarTitle(R.string.p_session_group_setting_delete_member);
                getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                getNavigationButton().setText(R.string.p_session_group_setting_cancel);
                return true;
            }
            case NORMAL: {
                // The manage menu appears only when the current member is known, is not a plain
                // group member (so an owner or manager), and the group is not a department group.
                if (MemberUserLiveData.getCurrentMember() != null && !MemberUserLiveData.getCurrentMember().isGroupMember() && !isDepartGroup) {
                    getMenuInflater().inflate(R.menu.group_member_manage, menu);
                }
                setToolbarTitle(R.string.p_session_group_setting_member);
                getNavigationButton()
                        .setCompoundDrawablesWithIntrinsicBounds(ResUtils.getAttrDrawable(this, com.branoro.oss.R.attr.navigationIcon), null, null, null);
                getNavigationButton().setText("");
                return true;
            }
            case TRANSFER: {
                setToolbarTitle(R.string.p_session_group_member_transfer);
                getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                getNavigationButton().setText(R.string.p_session_group_setting_cancel);
                return true;
            }
            default:
                return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_manage_save: {
                //保存
                mAdapter.handleManagerChange(sid)
                        .subscribeOn(Schedulers.io())
                        .compose(this.bindToLifecycle())
                        .doOnSubscribe(disposable -> showLoading())
                        .doFinally(this::hideTipsDialog)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((groupMemberSelectedItems) -> {
                            ToastUtils.showShort(getContext(), R.string.p_session_group_member_manager_set_success);
                            // MANAGER_SET2 was entered directly through MODE_GROUP_MANAGER, so the
                            // screen closes; MANAGER_SET was reached from the action sheet, so it
                            // returns to the member list, which refetches.
                            if (mAdapter.getEditMode() == GroupMemberAdapter.EditMode.MANAGER_SET2) {
                                finish();
                            } else {
                                resetNormalMode();
                            }
                        }, (throwable) -> MLog.e("handleManagerChange error" + throwable.getMessage()));
                return true;
            }
            case R.id.action_manage:
                if (MemberUserLiveData.getCurrentMember() != null) {
                    // Coco groups are not managed here: the dialog only offers to open the group
                    // in Coco in "edit" mode.
                    if (isCocoGroup == true) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.p_session_group_setting_coco_dialog)
                                .setPositiveButton(R.string.p_session_group_setting_coco, (dialogInterface, i) -> CocoHelperKt.openCocoGroup(GroupMemberActivity.this, sid, MemberUserLiveData.getCurrentMember(),"edit"))
                                .setNegativeButton(R.string.back, null)
                                .show();
                        return true;
                    } else {
                        // Titles are string resource ids, and the click listener compares on these
                        // same ids. Only the owner gets the set-manager entry, while invite and
                        // delete are always listed.
                        List<Integer> titles = new ArrayList<>();
                        if (MemberUserLiveData.getCurrentMember() != null && MemberUserLiveData.getCurrentMember().isOwner()) {
                            {
                                titles.add(R.string.p_session_group_setting_set_manager);
                            }
                        }
                        titles.add(R.string.p_session_group_setting_invite_new);
                        {
                            titles.add(R.string.p_session_group_setting_delete_member);
                        }
                        McActionSheet.ListAdapter<Integer> menuAdapter = new McActionSheet.ListAdapter<Integer>(titles) {
                            @Override
                            public String getTitle(Context context, Integer integer) {
                                return context.getString(integer);
                            }

                            @Override
                            public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, int position) {
                                super.onBindViewHolder(holder, position);
                                // Delete is drawn in the R06 color and every other option in A06.
                                if (getOption(position) == R.string.p_session_group_setting_delete_member) {
                                    holder.option.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), com.branoro.wrap.R.color.R06));
                                } else {
                                    holder.option.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), com.branoro.wrap.R.color.A06));
                                }
                            }
                        };
                        menuAdapter.setOnItemClickListener(new McActionSheet.OnItemClickListener<Integer>() {
                            @Override
                            public void onItemClick(McActionSheet mcActionSheet, McActionSheet.ItemHolder itemHolder, Integer option) {
                                // Choosing set-manager or delete switches the adapter into a
                                // selection mode and resetMode rebuilds the list and toolbar;
                                // invite opens the chooser instead.
                                if (option == R.string.p_session_group_setting_set_manager) {
                                    mAdapter.setEditMode(GroupMemberAdapter.EditMode.MANAGER_SET);
                                    resetMode();
                                } else if (option == R.string.p_session_group_setting_invite_new) {
                                    addMember();
                                } else if (option == R.string.p_session_group_setting_delete_member) {
                                    mAdapter.setEditMode(GroupMemberAdapter.EditMode.MEMBER_DEL);
                                    resetMode();
                                }
                            }
                        });
                        McActionSheet mcActionSheet = new McActionSheet.Builder().setAdapter(menuAdapter).build();
                        mcActionSheet.show(getSupportFragmentManager());
                    }
                }
                return true;
            case R.id.action_manage_del:
                deleteMembers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteMembers() {
        // An empty selection only shows a toast; the confirm dialog appears only when at least one
        // member is ticked.
        if (!mAdapter.getSelected().isEmpty()) {
            McDialogFragment dialog = McDialogFragment.newInstance(new AlertDialog.Builder(GroupMemberActivity.this)
                    .setTitle(R.string.p_session_group_setting_delete_member)
                    .setMessage(R.string.p_session_group_setting_delete_member_msg)
                    .setPositiveButton(R.string.p_session_confirm_delete, (dialog1, which) -> {
                        List<MemberSelectedItem> sl = mAdapter.getSelected();
                        // Accounts are gathered up front so that, after a successful removal, both
                        // the cached members and the adapter rows can be matched against them.
                        List<String> userIds = new ArrayList<>();
                        for (MemberSelectedItem s : sl) {
                            userIds.add(s.getMember().getAccount());
                        }
                        Observable.just(sl)
                                .subscribeOn(AppUtil.appPool())
                                .map(selectedItems -> {
                                    // uids and apps are parallel arrays: index i holds the account
                                    // and the account app of the same selected member.
                                    String[] uids = new String[selectedItems.size()];
                                    String[] apps = new String[selectedItems.size()];
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        uids[i] = selectedItems.get(i).getMember().getAccount();
                                        apps[i] = selectedItems.get(i).getMember().getAccountApp();
                                    }
                                    return TeamManager.getInstance().removeMembers(sid, MucSdk.uid(), uids, apps);
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(success -> {
                                    // Local lists are trimmed only when removeMembers reports
                                    // true. The cache is matched by account and adapter rows by
                                    // avatarKey, both against the collected account ids.
                                    if (success) {
                                        Iterator<Member> iterator = MemberUserLiveData.getCacheMembers().iterator();
                                        while (iterator.hasNext()) {
                                            Member m = iterator.next();
                                            if (userIds.contains(m.getAccount())) {
                                                iterator.remove();
                                            }
                                        }
                                        Iterator<MemberSelectedItem> iterator2 = mAdapter.getDatas().iterator();
                                        while (iterator2.hasNext()) {
                                            MemberSelectedItem m = iterator2.next();
                                            if (userIds.contains(m.avatarKey())) {
                                                iterator2.remove();
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }).doFinally(() -> {
                            // doFinally runs on success and failure alike, so the screen always
                            // leaves delete mode and drops the selection after the attempt.
                            resetNormalMode();
                        }).subscribe(Functions.emptyConsumer(), MLog::e);
                    })
                    .setNegativeButton(com.branoro.wrap.R.string.cancel, null).create());
            dialog.show(getSupportFragmentManager());
        } else {
            ToastUtils.showShort(getContext(), R.string.p_session_group_member_select_none);
        }
    }

    private void addMember() {
        // Turns every cached member into a compact UserSelectedItem off the main thread, so the
        // chooser opens with the current members already marked as selected.
        Observable.fromCallable(() -> {
            ArrayList<SelectedItem> li = new ArrayList<>();
            for (Member m : MemberUserLiveData.getCacheMembers()) {
                li.add(UserSelectedItem.compact(m.getAccount(), m.getAccountApp()));
            }
            return li;
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<ArrayList<SelectedItem>>(getContext()) {
                    @Override
                    public void onSuccess(ArrayList<SelectedItem> selectedItems) {
                        // The selection must be stored in the shared SelectedViewModel before
                        // ChooseActivity starts so the chooser sees it; newly added members come
                        // back through the membersAdded listener, which refetches.
                        SelectedViewModel.attachViewModelProvider(GroupMemberActivity.this.getActivity()).setSelectedItems(selectedItems, false);
                        ChooseActivity.intent(GroupMemberActivity.this.getActivity())
                                .actionType(3)
                                .forceMulti(true)
                                .supportCustomerTitle(true)
                                .sid(sid)
                                .start();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        GroupMemberActivity.this.hideTipsDialog();
                    }

                    // Overridden with an empty body, so failures reach only the MLog call in
                    // onFailed.
                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (getToolbar() == null) {
            return result;
        }
        // Posted to the toolbar because the menu item views are only found after the toolbar has
        // laid out the menu; a missing view is simply skipped.
        getToolbar().post(() -> {
            switch (mAdapter.getEditMode()) {
                case MANAGER_SET:
                case MANAGER_SET2: {
                    TextView menuItem = getToolbar().findViewById(R.id.action_manage_save);
                    if (menuItem != null) {
                        menuItem.setTextColor(ContextCompat.getColor(getContext(), com.branoro.wrap.R.color.A06));
                    }
                }
                break;
                case MEMBER_DEL:
                    TextView menuItem = getToolbar().findViewById(R.id.action_manage_del);
                    if (menuItem != null) {
                        menuItem.setTextColor(ContextCompat.getColor(getContext(), com.branoro.wrap.R.color.R06));
                    }
                    break;
                case NORMAL:
                    TextView menuItem2 = getToolbar().findViewById(R.id.action_manage);
                    if (menuItem2 != null) {
                        menuItem2.setTextColor(ContextCompat.getColor(getContext(), com.branoro.wrap.R.color.M11));
                    }

                    break;
                default:
                    break;
            }
        });
        return result;

    }

    private void afterViews() {
        // Must run before the listeners below, because search() writes into this list.
        searchResult = new ArrayList<>();
        ((TextView) emptyLayout.findViewById(com.branoro.wrap.R.id.empty_tv)).setText(R.string.p_search_no_result_tip);
        // FOCUS_AFTER_DESCENDANTS lets the search field inside the list header take focus and
        // receive typing.
        stickyListHeadersListView.getWrappedList().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The search bar is added as a list header rather than placed in the layout, so it scrolls
        // away with the members.
        McSearchView searchBar = (McSearchView) getLayoutInflater().inflate(R.layout.view_mc_gray_common_search, stickyListHeadersListView.getWrappedList(), false);
        searchBar.setInputEnable(true);
        searchTv = searchBar.getEditText();

        //分割线
        stickyListHeadersListView.setDivider(null);
        stickyListHeadersListView.setDividerHeight(0);
        stickyListHeadersListView.addHeaderView(searchBar);
        //适配器
        stickyListHeadersListView.setAdapter(mAdapter);
        //滚动条
        stickyListHeadersListView.setVerticalScrollBarEnabled(false);

        // Keeps the sidebar's highlighted letter in step with the sticky header; a header that is
        // not a TextView highlights "#".
        stickyListHeadersListView.setOnStickyHeaderChangedListener((l, header, scrollPosition, headerId) -> {
            if (header instanceof TextView) {
                sidebar.setLetter(((TextView) header).getText().toString());
            } else {
                sidebar.setLetter("#");
            }
        });
        //右侧边拦
        sidebar.setOnTouchingChangedListener(letter -> {
            // The section is the char code of the first letter, so touching "B" passes 66;
            // getPositionForSection returns -1 when no row has that section, and the list is not
            // moved then.
            int section = letter.charAt(0);
            int pos = mAdapter.getPositionForSection(section);
            if (pos != -1) {
                stickyListHeadersListView.setSelection(pos);
            }
        });

        mAdapter.setOnMemberClickListener(new GroupMemberAdapter.GroupMemberClick() {
            @Override
            public void onCheckChange(View view, int position, MemberSelectedItem item, boolean isAdd) {
                // Each check change rebuilds the toolbar menu so the delete title's count stays
                // current.
                invalidateOptionsMenu();
            }

            @Override
            public void onMemberClick(View view, int position, MemberSelectedItem item) {
                onMemberClickInSetting(item);
            }
        });
        searchTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the empty case is handled here, and immediately: clearing the field
                // restores the full cached member list. Non-empty text is left to the debounced
                // search below.
                String q = s.toString().trim();
                if(!TextUtils.isEmpty(q)) {
                    return;
                }
                handleData(MemberUserLiveData.getCacheMembers(),true);
            }
        });
        // 输入框内容改变
        RxTextView.textChanges(searchTv)
                .debounce(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        if(!TextUtils.isEmpty(charSequence)) {
                            search(charSequence);
                        }
                    }
                });

        // dialogTv is handed to the sidebar here, after all other setup.
        sidebar.setDialog(dialogTv);
        //同步成员
        refreshMembersData();
        //成员修改监听
        MIMClient.registerListener(getLifecycle(), new TeamManagerListener(){

            @Override
            public void add(String account, String teamId, String[] uids, String[] accountState, String[] accountApp) {
                refreshMembersData();
            }

            @Override
            public void remove(String account, String teamId, String[] uids, String[] accountState, String[] accountApp) {
                refreshMembersData();
            }});

        //群事件监听
        MIMClient.registerListener(getLifecycle(), new TeamListener() {


            @Override
            public void creatorChange(String oldCreator, String newCreator, String teamId) {
                // Ownership change events for other groups are ignored.
                if (!TextUtils.equals(teamId,sid)){
                    return;
                }
                // When the current user was the owner, the transfer made from this screen has
                // finished, so the toast is shown and the screen closes; updateNetDiskInfo is
                // called with the old owner first.
                if(TextUtils.equals(oldCreator,MIMClient.getUsername())){
                    ToastUtils.showShort(getContext(), R.string.p_session_group_member_transfer_success);
                    //关闭自己
                    updateNetDiskInfo(sid,oldCreator);
                    finish();
                }else{
                    // For someone else's transfer, the cached roles are flipped in place: the old
                    // owner becomes a plain member and the new owner becomes owner. The edited
                    // list is then re-sorted and shown.
                    List<Member> members = MemberUserLiveData.getCacheMembers();
                    for (int i = 0; i < members.size(); i++) {
                        if (oldCreator.equals(members.get(i).getAccount())) {
                            members.get(i).becomeGroupMember();
                        }
                        if (newCreator.equals(members.get(i).getAccount())) {
                            members.get(i).becomeOwner();
                        }
                    }
                    transAble = false;
                    handleData(members, true);
                }
            }

            @Override
            public void memberLeaved(String account, String teamId, String operator, String accountState, String accountApp) {
                if (TextUtils.equals(teamId, GroupMemberActivity.this.sid)) {
                    //自己离开群聊
                    if (TextUtils.equals(account, ((ConnectApplication) (getAppContext())).getLastUid())) {
                        //关闭自己
                        finish();
                    } else {
                        //别人离开群聊
                        Observable.just(account)
                                .map(userId -> {
                                    // Runs on the io thread and removes only the first cached
                                    // member with that account; the filter drops the event when
                                    // nobody matched, so the list is re-sorted only after a real
                                    // removal.
                                    Iterator<Member> iterator = MemberUserLiveData.getCacheMembers().iterator();
                                    while (iterator.hasNext()) {
                                        Member m = iterator.next();
                                        if (TextUtils.equals(m.getAccount(), account)) {
                                            iterator.remove();
                                            return true;
                                        }
                                    }
                                    return false;
                                })
                                .filter(aBoolean -> aBoolean)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new io.reactivex.functions.Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        //此处不需要过滤可以直接更新
                                        handleData(MemberUserLiveData.getCacheMembers(), true);
                                    }
                                })
                                .subscribe();
                    }
                }
            }

            @Override
            public void membersAdded(List<String> uids, String sid, String addBy, List<String> accountStates, List<String> accountApps) {
                // The sid parameter here shadows the field, so the activity's own id is read
                // through GroupMemberActivity.this.
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    refreshMembersData();
                }
            }

            @Override
            public void quit(String sid, String account, String userId, String accountApp) {
                //自己离开群聊
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)
                        && TextUtils.equals(account, ((ConnectApplication) (getAppContext())).getLastUid())) {
                    finish();
                } else {
                    refreshMembersData();
                }
            }

            @Override
            public void dismissed(String account, String accountState, String teamId, String accountApp) {
                // A dismissed group closes the screen, but only when the event belongs to this
                // sid.
                if (!TextUtils.equals(teamId, GroupMemberActivity.this.sid)) {
                    return;
                }
                finish();
            }
        });

        // Clicks are throttled to one per 500 ms. MEMBER_DEL and MANAGER_SET act as "cancel" and
        // go back to the list, while every other mode, MANAGER_SET2 and TRANSFER included, closes
        // the screen.
        RxView.clicks(getNavigationButton()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe((o) -> {
            switch (mAdapter.getEditMode()) {
                case MEMBER_DEL:
                case MANAGER_SET:
                    resetNormalMode();
                    break;
                default:
                    finish();
                    break;

            }
        });
    }
    @McAspect
    private void updateNetDiskInfo(String sid, String oldCreator) {
        // 方法体为空，由 @McAspect 切面处理
    }
    /**
     * 处理成员点击
     */
    private void onMemberClickInSetting(MemberSelectedItem selectedItem) {
        // The adapter's open swipe positions use -1 to mean none; the list counts as open only if
        // it is non-null, non-empty and lacks -1.
        List<Integer> openedList = mAdapter.getOpenItems();
        if (openedList != null && !openedList.isEmpty() && !openedList.contains(-1)) {
            //若有展开条目，第一次点击时关闭所有展开的选项
            List<SwipeLayout> openedLayouts = mAdapter.getOpenLayouts();
            // A click while any row is swiped open only closes those rows and is consumed, so the
            // member is not acted on until a later click.
            for (int i = 0; i < openedLayouts.size(); i++) {
                if (openedLayouts.get(i) != null)
                    openedLayouts.get(i).close(true);
            }
            return;
        }

        if (selectedItem != null) {
            /**转让*/
            if (mAdapter.getEditMode() == GroupMemberAdapter.EditMode.TRANSFER) {
                // Transfer rejects the current user (compared with MucSdk.uid()) and rejects every
                // pick once transAble is false, with a toast in each case.
                if(selectedItem.getMember().getAccount().equals(MucSdk.uid())){
                    ToastUtils.showShort(this,getString(R.string.mc_hit_can_choose_you_self));
                    return;
                }
                if(!transAble){
                    ToastUtils.showShort(this,getString(R.string.mc_hit_not_master_any_more));
                    return;
                }

                new AlertDialog.Builder(GroupMemberActivity.this)
                        .setTitle(R.string.p_session_group_member_transfer_group)
                        .setMessage(getString(R.string.p_session_group_member_transfer_msg, selectedItem.name()))
                        .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                            // The fromId and fromName come from the application's last uid and
                            // name, and the final argument is false; the result shows up through
                            // the creatorChange listener.
                            transferManager(sid, ((ConnectApplication) getAppContext()).getLastUid(),  ((ConnectApplication) getAppContext()).getLastName(), selectedItem.getMember().getAccount(), selectedItem.getMember().getAccountApp(),false);

                        }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).show();

            } else {
                // Every mode other than TRANSFER opens the member's card, keyed by uid and appkey;
                // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                Intent vcIntent = new Intent(getContext(), V5VCardActivity.class);
                vcIntent.putExtra("uid", selectedItem.getMember().getAccount());
                vcIntent.putExtra("appkey",selectedItem.getMember().getAccountApp());
                vcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(vcIntent);
            }
        }
    }

    private void refreshMembersData() {
        // "synced_group_id" holds a JSON list of group ids. A group already in that list is
        // fetched with syncMember false; a new one, or an empty stored value, is fetched with sync
        // and then added.
        String syncIds = MMKVExtension.defaultMMKV().getString("synced_group_id", "");
        boolean syncMember = true;
        if (!TextUtils.isEmpty(syncIds)) {
            // Example: stored ["a","b"] with sid "c" gives syncMember true, and after a successful
            // fetch ["a","b","c"] is written back.
            List<String> strings = new Gson().fromJson(syncIds, new TypeToken<List<String>>() {}.getType());
            syncMember = !strings.contains(sid);
        }
        // Copied into a final local so the subscribe lambda can read it; the id is saved only
        // after the fetch succeeds, so a failed fetch is retried with sync next time.
        final boolean needSave = syncMember;
        MemberUserLiveData.fetch(this, sid, syncMember)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideTipsDialog)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // The view is refreshed before the menu is invalidated, so
                            // onCreateOptionsMenu reads a current member that the fetch has
                            // already set.
                            refreshView(result);
                            supportInvalidateOptionsMenu();
                            if (needSave) {
                                List<String> strings = new ArrayList<>();
                                if (!TextUtils.isEmpty(syncIds)) {
                                    strings = new Gson().fromJson(syncIds, new TypeToken<List<String>>() {}.getType());
                                }
                                strings.add(sid);
                                AppPreferences.editor().putString("synced_group_id", new Gson().toJson(strings)).apply();
                            }
                        }
                        , throwable -> MLog.e(throwable)/*onError*/);
    }

    private void handleData(List<Member> data, boolean isCache) {
        Observable.just(data)
                .subscribeOn(AppUtil.appPool())
                .filter(c -> {
                    // A filter that returns false ends the stream with no item, so subscribe never
                    // calls refreshView; the empty case therefore posts refreshView(null) itself
                    // so the empty layout still shows.
                    if (c.isEmpty() && isCache) {
                        c = MemberUserLiveData.getCacheMembers();
                    }
                    if (c.isEmpty()) {
                        //避免缓存没数据的时候界面不刷新(因为到结尾就结束了)
                        new Handler(getMainLooper()).post(() -> refreshView(null));
                    }
                    return !c.isEmpty();
                })
                .compose(this.bindToLifecycle())
                .map(members -> MemberUserLiveData.INSTANCE.sortMembers(members))
                .doFinally(this::hideTipsDialog)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            refreshView(result);
                            supportInvalidateOptionsMenu();
                        }
                        , MLog::e/*onError*/);
    }

    /**
     * 更新UI
     */
    private void refreshView(Collection<MemberSelectedItem> result) {
        // The tips dialog is hidden here too, because refreshView is also reached through paths
        // that never showed or closed it.
        hideTipsDialog();
        mAdapter.setData(result);
        mAdapter.notifyDataSetChanged();
        // The empty layout reflects the adapter count after setData, so a search with no matches
        // shows the no-result text.
        if (mAdapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // The sidebar is sized to its letters: 30 dp wide and 20 dp per letter, so 5 sections make
        // it 100 dp tall, centred on the right edge; "#" is highlighted after each refresh.
        String[] letters = (String[]) mAdapter.getSections();
        FrameLayout.LayoutParams sidebarParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(this, 30)
                , SizeUtils.dp2px(this, 20) * letters.length);
        sidebarParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(sidebarParams);
        sidebar.setLetters(letters);
        sidebar.setLetter("#");
    }

    private void resetMode() {
        // The selection is cleared after the notify and the menu is rebuilt, so the toolbar
        // matches the mode just set.
        mAdapter.notifyDataSetChanged();
        mAdapter.getSelected().clear();
        supportInvalidateOptionsMenu();
    }

    private void resetNormalMode() {
        // Leaving MANAGER_SET refetches the members because roles may have changed, and the early
        // return skips the selection clear and the local notify below.
        if (mAdapter.getEditMode() == GroupMemberAdapter.EditMode.MANAGER_SET) {
            mAdapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
            refreshMembersData();
            return;
        }
        mAdapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
        mAdapter.getSelected().clear();
        mAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    private void search(CharSequence q) {
        if (TextUtils.isEmpty(q)) {
            return;
        }
        // The loop reads the full cached member list, so each search matches against all members
        // rather than the rows shown at that moment; name and uniqueKey are both tested, with
        // ignore-case set to true.
        searchResult.clear();
        List<MemberSelectedItem> datas = new ArrayList<>(MemberUserLiveData.INSTANCE.sortMembers(MemberUserLiveData.getCacheMembers()));
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            MemberSelectedItem item = datas.get(i);
            if (StringsKt.contains(item.name(), q, true) || StringsKt.contains(item.uniqueKey(), q, true)) {
                searchResult.add(item.getMember());
            }
        }
        handleData(searchResult,false);
    }

    private void transferManager(String sid,String fromId,String fromName,String newOwnerId, String appKey,boolean isTransfer) {
        // Runs on the app pool. A success value is ignored, and errors show the server message in
        // a toast through ImExceptionConsumer.
        Observable.fromCallable(() -> TeamManager.getInstance().transferManager(sid, fromId, fromName,  newOwnerId,appKey,isTransfer))
                .subscribeOn(AppUtil.appPool())
                .compose(this.bindToLifecycle())
                .subscribe(Functions.emptyConsumer(),new ImExceptionConsumer() {
                    @Override
                    public void onError(String errorCode, String errMsg) {
                        ToastUtils.showShort(getContext(),errMsg);
                    }

                });
    }
}
