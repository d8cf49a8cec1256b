/*
 * Shows and edits the settings of one group chat, keyed by the sid extra. The screen has a header
 * with avatar, name and id, strips of members and assistants, switches for star, sticky and mute,
 * and entry points to bulletin, files, media, history, management and the QR code. onCreate reads
 * sid, starts background loads of the team, members and assistants, and wires throttled click
 * streams. The results come back on the main thread and fill shared fields such as members,
 * currentMember, groupName and assistantInfoList, which later clicks read. IM team listeners tied
 * to the lifecycle reload the team and members when the group changes, and close the screen when
 * the group is dismissed or the user leaves. The current user's role decides which management
 * rows, which quit or dismiss button and whether the add-member tile appear.
 */
package com.drarezo.session.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.FutureTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.me.bean.PhotoPickerHelper;
import com.drarezo.mrm.api.MrmSdk;
import com.drarezo.mrm.api.model.GroupAssistantInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.rx.Retry;
import com.drarezo.search.RoamSearchGroupActivity;
import com.drarezo.session.activity.GroupAssistantActivity;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.session.adapter.GroupSettingAssistantAdapter;
import com.drarezo.session.adapter.GroupSettingMemberAdapter;
import com.drarezo.session.bean.GroupAppBean;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.session.bean.MemberUserLiveDataKt;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.events.GroupAssistantFinishEvent;
import com.drarezo.session.events.GroupAssistantRefreshEvent;
import com.drarezo.session.roaming.RoamingFileActivity;
import com.drarezo.session.roaming.RoamingMediaActivity;
import com.drarezo.session.widget.AppbarZoomBehavior;
import com.drarezo.session.widget.pagermanager.PagerConfig;
import com.drarezo.session.widget.pagermanager.PagerGridLayoutManager;
import com.drarezo.session.widget.pagermanager.PagerGridSnapHelper;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.PhoneUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.connect.databinding.ActivityGroupSettingBinding;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.glide.signature.GroupAvatarSignature;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.VCardUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import app.common.bundle.BundleHelper;
import app.core.im.data.manager.CacheManager;
import app.data.manager.MessageDao;
import app.core.im.sdk.manager.TeamManager;
import app.core.im.helper.GroupBulletinHelper;
import app.core.im.helper.GroupFileHelper;
import app.core.store.PrefsManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Every UI change happens on the main thread, and IM or database work is moved to io or chatPool
 * schedulers. Streams composed with bindToLifecycle stop delivering once the activity's lifecycle
 * ends them.
 */
public class GroupSettingActivity extends McBaseActivity {
    /**
     * Extra keys callers use to launch this screen. Only EXTRA_SID is read here, but several child
     * screens get a copy of this activity's whole intent, so the name and uid extras travel with
     * it.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_SID = "sid";
    public ActivityGroupSettingBinding mBinding;
    /**
     * sid is the group id that every load, listener filter and child intent uses; it is read once
     * in onCreate. appKey is assigned in getGroup and passed to the group files screen.
     */
    public String sid, appKey;
    /**
     * The member entry whose account equals MIMClient.getUsername(). It stays null until
     * refreshWithCurrentMember finds it; the bulletin and files clicks look it up themselves if it
     * is still null.
     */
    public Member currentMember;
    /**
     * Last member list loaded by refreshMembers, with group assistants already removed. The
     * member-option click does nothing while it is null.
     */
    public List<Member> members;
    public String groupName;
    public boolean isCoco;
    /**
     * Set to true once a loaded team reports a department group, and never set back;
     * onCreateOptionsMenu then leaves out the QR-code item.
     */
    public boolean mIsDeptGroup = false;
    /**
     * Filled by fetchGroupAssistant and passed as a Serializable extra to GroupAssistantActivity
     * when the assistant row is tapped.
     */
    public List<GroupAssistantInfo> assistantInfoList;

    public GroupAppBean groupAppBean;
    public PhotoPickerHelper mPickerHelper;

    /**
     * Entry point for building this screen's launch intent; see IntentBuilder.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Preference key holding a JSON array of group ids whose members were fetched remotely at
     * least once; initMembersData reads it to choose between a local-first and a remote fetch.
     */
    public static final String SYNCED_GROUP_ID = "synced_group_id"; //记录已经同步到本地（拉过所有成员）的群ID

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColorForSwipeBack(this, getStatusBarColor());
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The usage event is recorded before super.onCreate, so it is sent on every entry,
        // including recreation.
        BundleHelper.openWithBundle("message_enter_group_Setting", null);
        super.onCreate(savedInstanceState);
        mBinding = ActivityGroupSettingBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // sid must be read before any of the loads below, because each of them closes over the
        // field.
        sid = getIntent().getStringExtra(EXTRA_SID);
        // The first header load reads only the local cache; the infoChange callback later reloads
        // with LOCAL_REMOTE.
        getGroup(DataFetchType.LOCAL);
        // initMembers builds the member strip and starts the async member load. Its result is
        // delivered through AndroidSchedulers.mainThread(), which posts to the looper, so it
        // cannot run before onCreate returns and groupAppBean below is set.
        initMembers();
        initAssistant();
        // Unlike the other refresh calls, refreshStarSwitch reads the local category list
        // synchronously on the main thread.
        refreshStarSwitch();
        refreshStickySwitch();
        refreshMuteSwitch();
        refreshMuteText();
        // registerListener reads the app bar's layout params, so it needs mBinding, which is
        // already inflated here.
        registerListener();
        setWindowLightStatusBar(true);

        // Shared by updateGroupIcon, which opens the picker, and onActivityResult, which receives
        // the chosen image.
        mPickerHelper = PhotoPickerHelper.newInstance(getContext(), true);
        // groupAppBean must exist before refreshWithCurrentMember calls refreshMemberInSetting on
        // it.
        groupAppBean = GroupAppBean.create(GroupAppBean.From.SETTING_PAGE).sid(sid).bind(this);

        // throttleFirst(500 ms) keeps only the first tap in each half-second window, so a double
        // tap cannot open two screens. The coco group page opens only after currentMember is
        // known.
        RxView.clicks(mBinding.groupApps.coco).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (currentMember != null) {
                CocoHelperKt.openCocoGroup(this, sid, getCurUserMember(), "create");
            }
        });
        // The role lookup runs on io because getMember with LOCAL_REMOTE may go to the server. If
        // the lookup fails or finds nothing, the literal role "3" is passed to the bulletin
        // instead.
        RxView.clicks(mBinding.groupApps.bulletin).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).map(new Function<Object, String>() {
            @Override
            public String apply(@NonNull Object o) throws Exception {
                if (currentMember == null) {
                    try {
                        // The fetched member is stored in the shared field, so later bulletin,
                        // files or group-info clicks reuse it without another lookup.
                        currentMember = TeamManager.getInstance().getMember(sid, MIMClient.getUsername(), MIMClient.getAppKey(), DataFetchType.LOCAL_REMOTE);
                    } catch (Exception e) {
                        MLog.e("getMember error:" + e.getMessage());
                    }
                }
                return currentMember != null ? currentMember.getRole() : "3";
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String role) throws Exception {
                BundleHelper.openWithBundle("message_enter_group_Setting_groupBulletin", null);
                GroupBulletinHelper.show(GroupSettingActivity.this.getContext(), sid, role);
            }
        });
        // Repeats the bulletin's member lookup on io, so currentMember is filled before navigation
        // when the member load has not finished yet.
        RxView.clicks(mBinding.groupApps.files).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).map(new Function<Object, String>() {
            @Override
            public String apply(@NonNull Object o) throws Exception {
                if (currentMember == null) {
                    try {
                        currentMember = TeamManager.getInstance().getMember(sid, MIMClient.getUsername(), MIMClient.getAppKey(), DataFetchType.LOCAL_REMOTE);
                    } catch (Exception e) {
                        MLog.e("getMember error:" + e.getMessage());
                    }
                }
                return currentMember != null ? currentMember.getRole() : "3";
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                BundleHelper.openWithBundle("message_enter_group_Setting_groupFiles", null);
                // With the file module enabled, the sid is passed as both group identifiers.
                // Otherwise a copy of this activity's intent is retargeted to RoamingFileActivity,
                // so the sid and name extras carry over unchanged.
                if (GroupFileHelper.isFileModuleEnabled()) {
                    GroupFileHelper.openGroupFiles(getActivity(), sid, sid, groupName, appKey, "group-file");
                } else {
                    Intent intent = new Intent(getIntent());
                    intent.setClass(getContext(), RoamingFileActivity.class);
                    startActivity(intent);
                }
            }
        });
        RxView.clicks(mBinding.groupApps.images).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                BundleHelper.openWithBundle("message_enter_group_Setting_groupImages", null);
                // Copying getIntent() forwards every extra this screen received, including the
                // name that infoChange keeps current.
                Intent intent = new Intent(getIntent());
                intent.setClass(getContext(), RoamingMediaActivity.class);
                startActivity(intent);
            }
        });
        RxView.clicks(mBinding.groupApps.videos).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            Intent intent = new Intent(getContext(), RoamingMediaActivity.class);
            intent.putExtras(getIntent());
            // mediaType 2 is the only difference from the images entry above, which sends no
            // mediaType extra.
            intent.putExtra("mediaType", 2);
            startActivity(intent);
        });
        RxView.clicks(mBinding.groupSetting.chatHistory).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                BundleHelper.openWithBundle("message_enter_group_Setting_chatHistory", null);
                RoamSearchGroupActivity.startByGroupSearch(GroupSettingActivity.this, sid, groupName);
            }
        });
        RxView.clicks(mBinding.groupSetting.muteMode).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    // A new sheet is built on each tap and kept in muteSheet, so MuteAdapter can
                    // dismiss whichever sheet is showing.
                    muteSheet = new McActionSheet.Builder()
                            .setAdapter(new MuteAdapter())
                            .build();
                    muteSheet.show(getSupportFragmentManager());
                });
        RxView.clicks(mBinding.groupSetting.clearHistory).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> {

                    // Chat history is cleared only after confirmation. MessageDao.clear runs on io
                    // inside doOnNext, so the toast is shown only if the clear did not throw.
                    AlertDialog dialog = new AlertDialog.Builder(GroupSettingActivity.this)
                            .setMessage(R.string.p_session_group_setting_clear_history)
                            .setPositiveButton(R.string.p_session_group_setting_delete_comfirm, (dialogInterface, which) ->
                                    Observable.just(sid)
                                            .subscribeOn(Schedulers.io())
                                            .compose(bindToLifecycle())
                                            .doOnNext(session -> MessageDao.getInstance().clear(session))
                                            .subscribe(session -> ToastUtils.showShort(getContext(), R.string.chat_setting_finish_delete))
                            )
                            .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                            .create();

                    // Wrapping the AlertDialog in McDialogFragment lets the fragment manager own
                    // its display.
                    McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
                });
        RxView.clicks(mBinding.groupSetting.groupManage).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            Intent intent = new Intent(getContext(), GroupManageActivity.class);
            intent.putExtra(EXTRA_SID, sid);
            startActivity(intent);
        });
        RxView.clicks(mBinding.groupSetting.groupInfo).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            Intent intent = new Intent(getContext(), GroupInfoActivity.class);
            intent.putExtras(getIntent());
            // currentMember may still be null here if the member load has not finished.
            intent.putExtra("member", currentMember);
            startActivity(intent);
        });
        RxView.clicks(mBinding.groupSetting.memberOption).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // Before the first member load completes, the tap is ignored. A failed local team
            // lookup only drops the isDepartGroup extra.
            if (members != null) {
                Intent intent = new Intent(getContext(), GroupMemberActivity.class);
                intent.putExtra(EXTRA_SID, sid);
                intent.putExtra("mode", 2);
                TeamInfo teamInfo = null;
                try {
                    teamInfo = TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL);
                } catch (Exception e) {
                    MLog.e(e);
                }
                if (teamInfo != null) {
                    intent.putExtra("isDepartGroup", teamInfo.isDepartGroup());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the team with the given fetch type on io and, on the main thread, fills the header,
     * name, id and toolbar title. It runs again on infoChange, membersAdded and creatorChange, and
     * each run also re-wires the id click and adds an app bar offset listener, then refetches
     * assistants.
     */
    private void getGroup(DataFetchType type) {
        Observable.just(sid).map(input -> TeamManager.getInstance().getTeam(sid, type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(teamInfo -> {
            GlideUtil.loadGroupHead(mBinding.groupHead, teamInfo, true);
            groupName = teamInfo.getName();
            appKey = teamInfo.getApp_key();
            mBinding.name.setText(teamInfo.getName());
            mBinding.groupId.setText(getString(R.string.p_session_group_setting_id, teamInfo.getTeam_id()));

            // GroupMarkHelper decorates the name view for this team id.
            GroupMarkHelper.mark(getContext(), teamInfo.getTeam_id(), mBinding.name, null);
            RxView.clicks(mBinding.groupId).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> copyGroupId(teamInfo.getTeam_id()));
            // The flag is only ever raised. invalidateOptionsMenu re-runs onCreateOptionsMenu,
            // which then drops the QR-code item.
            if (teamInfo.isDepartGroup()) {
                mIsDeptGroup = true;
                invalidateOptionsMenu();
            }

            mBinding.toolbarTitle.setText(teamInfo.getName());
            // The toolbar title starts hidden; the offset listener below fades it in only when the
            // app bar is almost collapsed.
            mBinding.toolbarTitle.setAlpha(0);

            mBinding.appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (@NonNull AppBarLayout appBarLayout, int verticalOffset) -> {
                // scale is the collapsed fraction. Example: with a scroll range of 300, an offset
                // of -270 gives 0.9, which is not above 0.9, so the toolbar stays transparent. An
                // offset of -285 gives 0.95, so the toolbar and status bar turn M01 and the title
                // alpha becomes 0.95.
                float scale = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
                mBinding.header.setAlpha(1 - scale);

                if (scale > 0.9) {
                    getToolbar().setBackgroundColor(getResources().getColor(com.branoro.wrap.R.color.M01));
                    setStatusBarColor(getResources().getColor(com.branoro.wrap.R.color.M01));
                    mBinding.toolbarTitle.setAlpha(scale);
                    mBinding.header.setAlpha(0);
                } else {
                    mBinding.toolbarTitle.setAlpha(0);
                    getToolbar().setBackgroundColor(getResources().getColor(com.branoro.wrap.R.color.transparent));
                    setStatusBarColor(getResources().getColor(com.branoro.wrap.R.color.transparent));
                    mBinding.header.setAlpha(1 - scale);
                }
            });
            // Assistants are fetched only after a team load succeeds, so every header reload also
            // refreshes the assistant strip.
            fetchGroupAssistant();
        }, MLog::e);

    }

    /**
     * Finds the logged-in user in members by matching MucSdk.uid() against the account. Returns
     * null when the list is null, empty or has no match; the coco helpers receive that value as it
     * is.
     */
    private Member getCurUserMember() {
        Member curMember = null;
        if (members != null && !members.isEmpty()) {
            for (Member member : members) {
                if (TextUtils.equals(member.getAccount(), MucSdk.uid())) {
                    curMember = member;
                    break;
                }
            }
            return curMember;
        }
        return null;
    }

    /**
     * Shown in place of the normal management, info and add-member actions when the group has coco
     * open; confirming opens the coco page in edit mode.
     */
    final void showCoCoDialog() {
        new AlertDialog.Builder(GroupSettingActivity.this)
                .setMessage(R.string.p_session_group_setting_coco_dialog)
                .setPositiveButton(R.string.p_session_group_setting_coco, (dialog, which) -> {
                    CocoHelperKt.openCocoGroup(GroupSettingActivity.this, sid, getCurUserMember(), "edit");
                })
                .setNegativeButton(R.string.back, null)
                .show();
    }

    /**
     * Department-group variant, applied after refreshButton. The owner (true) gets the department
     * dismiss label and a confirm dialog that dismisses. Everyone else has the button hidden, so
     * they cannot quit a department group from here.
     */
    private void refreshDepartGroupButton(boolean isMember) {
        if (isMember) {
            mBinding.groupSetting.quitButton.setText(R.string.p_session_depart_group_dismiss);


            // RxView.clicks installs the view's single click listener, so this subscription
            // replaces the one set by refreshButton.
            RxView.clicks(mBinding.groupSetting.quitButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> new AlertDialog.Builder(this).setMessage(isMember ? R.string.p_session_group_setting_dismiss_tip : R.string.p_session_group_setting_quit_msg).setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                dismissOrQuitGroup(isMember);
            }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).show());
        } else {
            mBinding.groupSetting.quitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bottom button: the owner (true) gets a dismiss label and message, everyone else
     * gets quit. Confirming calls dismissOrQuitGroup with the same flag. Because RxView.clicks
     * replaces the view's click listener, only the latest call's subscription receives taps.
     */
    private void refreshButton(boolean isMember) {
        mBinding.groupSetting.quitButton.setVisibility(View.VISIBLE);
        mBinding.groupSetting.quitButton.setText(isMember ? R.string.p_session_group_setting_dismiss : R.string.p_session_group_setting_quit);
        RxView.clicks(mBinding.groupSetting.quitButton).throttleFirst(500, TimeUnit.MILLISECONDS).
                subscribe(o -> new AlertDialog.Builder(this)
                        .setMessage(isMember ? R.string.p_session_group_setting_dismiss_tip : R.string.p_session_group_setting_quit_msg)
                        .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                            dismissOrQuitGroup(isMember);
                        })
                        .setNegativeButton(com.branoro.wrap.R.string.cancel, null).show());

        // The avatar becomes tappable only if headEdit is visible at this moment. In the manager
        // branch headEdit is made visible before this method is called.
        if (mBinding.headEdit.getVisibility() == View.VISIBLE) {
            // A one-second throttle, longer than the other buttons, guards against opening the
            // picker twice.
            RxView.clicks(mBinding.groupHead).throttleFirst(1L, TimeUnit.SECONDS).subscribe(o -> updateGroupIcon());
        }
    }

    /**
     * Turns the current members into selected items on io so the chooser opens with them
     * preselected. A loading dialog shows from subscription until onFinal. actionType 3 with
     * forceMulti starts the chooser for this sid. Failures are only logged, because report is
     * overridden with an empty body.
     */
    private void addMember() {
        Observable.fromCallable(() -> {
            // members must be non-null here. The add tile that calls this method is only set up
            // through refreshMemberIcon, after members is assigned.
            ArrayList<SelectedItem> items = new ArrayList<>(members.size());
            for (Member member : members) {
                items.add(UserSelectedItem.compact(member.getAccount(), member.getAccountApp()));
            }
            return items;
        }).subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> showLoading()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new McObserver<ArrayList<SelectedItem>>(getContext()) {
            @Override
            public void onSuccess(ArrayList<SelectedItem> selectedItems) {
                SelectedViewModel.attachViewModelProvider(getActivity()).setSelectedItems(selectedItems, false);
                ChooseActivity.intent(getActivity()).actionType(3).forceMulti(true).supportCustomerTitle(true).sid(sid).start();
            }

            @Override
            public void report(Context context, Throwable e) {
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onFinal() {
                hideTipsDialog();
            }
        });
    }

    private void refreshMembers(DataFetchType fetchType) {
        // Fetches members on io and strips group assistants. The loading dialog opens on subscribe
        // and closes in doFinally, on both success and error.
        Observable.fromCallable(() -> MemberUserLiveDataKt.excludeGroupAssistant(TeamManager.getInstance().getMembers(sid, fetchType)))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideTipsDialog)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe(members1 -> {
            // The subtitle count is taken after assistants are excluded, so it can be lower than
            // the group's raw member total.
            mBinding.groupSetting.memberOption.setSubtitle(getString(R.string.p_session_group_setting_member_num, members1.size()));
            GroupSettingActivity.this.refreshWithCurrentMember(members1);
            // Only a remote fetch marks the group as synced. The sid is appended without a
            // contains check, so a group fetched remotely twice is listed twice; the contains test
            // in initMembersData gives the same answer either way.
            if (fetchType == DataFetchType.REMOTE) { //标记已经同步过成员的群
                List<String> syncedGroupIDList;
                String syncedGroupIDListJson = MMKVExtension.defaultMMKV().getString(SYNCED_GROUP_ID, "");
                if (TextUtils.isEmpty(syncedGroupIDListJson)) {
                    syncedGroupIDList = new ArrayList<>();
                } else {
                    Gson gson = new Gson();
                    syncedGroupIDList = gson.fromJson(syncedGroupIDListJson, new TypeToken<List<String>>() {
                    }.getType());
                }
                syncedGroupIDList.add(sid);
                PrefsManager.getInstance().putString(SYNCED_GROUP_ID, new Gson().toJson(syncedGroupIDList)).apply();
            }
        }, new ImExceptionConsumer() {
            @Override
            public void onError(String errorCode, String msg) {
                MLog.e("errorCode:" + errorCode + " errorMsg:" + msg);
            }
        });
    }

    /**
     * Reads the mute-or-aid state on io, then sets the switch and shows the mode row only when it
     * is on. The listener is attached after setChecked, so restoring the stored state does not
     * trigger a write.
     */
    private void refreshMuteSwitch() {
        Observable.just(sid).map(input -> SettingBean.getInstance().inMuteOrAid(sid)).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(isMute -> {
            mBinding.groupSetting.muteSwitch.setChecked(isMute);
            mBinding.groupSetting.muteMode.setVisibility(isMute ? View.VISIBLE : View.GONE);
            addMuteSwitchListener();
        });
    }

    private void addMuteSwitchListener() {
        // Each toggle starts its own io stream. The mode row's visibility follows the new switch
        // value, whether or not a write happened.
        mBinding.groupSetting.muteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Observable.just(isChecked).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .doOnNext(isChecked1 -> {
                        // 状态有变化时才更新接收模式
                        boolean isMoreThanMuteAndAid = SettingBean.getInstance().inMuteOrAid(sid) ^ isChecked1;
                        if (isMoreThanMuteAndAid) {
                            SettingBean.getInstance().setTeamRecMode(sid, isChecked1 ? 1 : 0);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(isChecked1 -> mBinding.groupSetting.muteMode.setVisibility(isChecked1 ? View.VISIBLE : View.GONE));
        });
    }

    /**
     * The group counts as starred if its id appears in the local category list. The check runs
     * synchronously on the main thread, once per onCreate.
     */
    private void refreshStarSwitch() {
        boolean isStar = false;
        List<TeamInfo> teamInfos = TeamManager.getInstance().getLocalCategoryGroupList();
        for (TeamInfo teamInfo : teamInfos) {
            if (TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                isStar = true;
                break;
            }
        }
        mBinding.groupSetting.starSwitch.setChecked(isStar);
        // The switch has already flipped when this runs, so isChecked is the requested state: on
        // adds the team to the category, off removes it.
        mBinding.groupSetting.starSwitch.setSwitchOnClickListener(buttonView -> {
            Observable<TeamInfo> teamInfoObservable;
            if (mBinding.groupSetting.starSwitch.isChecked()) {
                teamInfoObservable = Observable.fromCallable(() -> TeamManager.getInstance().getTeam(sid))
                        .concatMap(teamInfo -> TeamManager.getInstance().addCategory(teamInfo));
            } else {
                teamInfoObservable = Observable.fromCallable(() -> TeamManager.getInstance().getTeam(sid))
                        .concatMap(teamInfo -> TeamManager.getInstance().removeCategory(teamInfo));
            }
            teamInfoObservable.subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new ImExceptionConsumer() {
                        @Override
                        public void onError(String errorCode, String msg) {
                            // On failure the switch is toggled back and a tip is shown, so the
                            // switch again matches the unchanged server state.
                            showTips(3, msg);
                            mBinding.groupSetting.starSwitch.toggle();
                        }

                        @Override
                        public void onOtherError(Throwable throwable) {
                            super.onOtherError(throwable);
                            // Errors that are not IM errors get a fixed failure message instead of
                            // the server text.
                            showTips(3, getString(R.string.p_session_star_group_failed));
                            mBinding.groupSetting.starSwitch.toggle();
                        }
                    })
                    .subscribe(teamInfo -> {
                    }, MLog::e);
        });
    }

    /**
     * Reads the session's top flag on io to set the switch. The listener below handles both an
     * existing session and one that has not been created yet.
     */
    private void refreshStickySwitch() {
        Observable.just(sid).map(input -> {
            IMSession session = CacheManager.getInstance().query(sid);
            return session != null && session.isTop();
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(isTop -> mBinding.groupSetting.stickySwitch.setChecked(isTop));
        mBinding.groupSetting.stickySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Observable.just(isChecked).subscribeOn(Schedulers.io()).map(isChecked1 -> {
            IMSession session = CacheManager.getInstance().query(sid);
            // With no cached session, the toggle creates one from the team: visible, unread 0,
            // extra "clear", the last time set to now, and the requested top flag. An existing
            // session has only its top flag changed.
            if (session == null) {
                TeamInfo team = TeamManager.getInstance().getTeam(sid);
                if (team != null) {
                    IMSession newSession = CacheManager.getInstance().createWithLatestMessage(IMSession.builder().sid(team.getTeam_id()).last(IMTime.currentTimeMillis()).serviceNo("").groupId(team.getTeam_id()).isShown(true).isTop(isChecked1)
                            .uid(team.getTeam_id()).name(team.getName()).extra("clear").unread(0));
                    session = newSession;
                }
            } else {
                CacheManager.getInstance().toggleTopSession(session.getSid(), isChecked1);
            }
            return session;
        }).compose(bindToLifecycle()).subscribe(IMSession::notifyChanged, MLog::e));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAssistant() {

        groupSettingAssistantAdapter = new GroupSettingAssistantAdapter();
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 7, 1);
        mBinding.groupSetting.assistantList.setLayoutManager(layoutManager);
        //设置滑动辅助工具
        new PagerGridSnapHelper().attachToRecyclerView(mBinding.groupSetting.assistantList);
        //设置滑动一页距离需要的时间
        PagerConfig.setMillisecondsPreInch(100);
        mBinding.groupSetting.assistantList.setAdapter(groupSettingAssistantAdapter);

        RxView.clicks(mBinding.groupSetting.assistant).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            Intent intent = new Intent(getContext(), GroupAssistantActivity.class);
            if (assistantInfoList != null) {
                // The list is attached only after a successful fetch; before that the assistant
                // screen gets just the group id.
                intent.putExtra("assistant", (Serializable) assistantInfoList);
            }
            intent.putExtra("groupId", sid);
            startActivity(intent);
        });

        // Any ACTION_UP on the strip, including the end of a swipe, forwards to the assistant
        // row's click. Returning false leaves scrolling to the RecyclerView.
        mBinding.groupSetting.assistantList.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mBinding.groupSetting.assistant.performClick();
            }
            return false;
        });
    }

    /**
     * Fetches the group's assistants over REST on io, with the Retry transformer and bound to the
     * lifecycle. On success it updates strip visibility, the count subtitle and the adapter. On
     * final failure it hides the strip.
     */
    private void fetchGroupAssistant() {
        MrmSdk.Companion.getInstanceLazy().getRestClient(getApplication()).getByGroupId(sid, "<APP_ID>").subscribeOn(Schedulers.io())
                .compose(new Retry<>()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new McObserver<Result<List<GroupAssistantInfo>>>(getApplication()) {
            @Override
            public void onSuccess(Result<List<GroupAssistantInfo>> listResult) throws Exception {

                assistantInfoList = listResult.getData();
                // An empty list hides both the strip and the count subtitle. This relies on
                // getData() returning a list, since isEmpty is called on it directly.
                mBinding.groupSetting.assistantList.setVisibility(assistantInfoList.isEmpty() ? View.GONE : View.VISIBLE);
                mBinding.groupSetting.assistant.setSubtitle(assistantInfoList.isEmpty() ? null : getString(R.string.p_session_group_setting_assistant_num, assistantInfoList.size()));
                groupSettingAssistantAdapter.setData(assistantInfoList);
            }

            @Override
            public void report(Context context, Throwable t) {

            }

            @Override
            public void onFailed(Throwable t) {
                mBinding.groupSetting.assistantList.setVisibility(View.GONE);
                // initAssistant builds a fresh, empty adapter and re-binds the row click and touch
                // listener, which resets the strip after a failed fetch.
                initAssistant();
            }

        });
    }

    /**
     * Adapters for the two horizontal strips. They are replaced by initAssistant and initMembers,
     * and fetchGroupAssistant and refreshMemberIcon feed them.
     */
    public GroupSettingAssistantAdapter groupSettingAssistantAdapter;
    public GroupSettingMemberAdapter groupSettingMemberAdapter;

    /**
     * Builds the member strip. Tapping a member opens the full member list through memberOption's
     * click, and the trailing "more" tile calls addMember. The coco branch in
     * refreshWithCurrentMember may later replace these handlers.
     */
    private void initMembers() {

        groupSettingMemberAdapter = new GroupSettingMemberAdapter(this);
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 7, 1);
        mBinding.groupSetting.memberList.setLayoutManager(layoutManager);
        //设置滑动辅助工具
        new PagerGridSnapHelper().attachToRecyclerView(mBinding.groupSetting.memberList);
        //设置滑动一页距离需要的时间
        PagerConfig.setMillisecondsPreInch(100);
        mBinding.groupSetting.memberList.setAdapter(groupSettingMemberAdapter);
        groupSettingMemberAdapter.setOnItemClick(new GroupSettingMemberAdapter.OnItemClick() {

            @Override
            public void onItemClick(Member item, int position) {
                mBinding.groupSetting.memberOption.performClick();
            }

            @Override
            public void onMoreClick() {
                addMember();
            }
        });
        // The data load starts only after the adapter is attached, because refreshMemberIcon
        // writes into groupSettingMemberAdapter.
        initMembersData();
    }

    /**
     * Chooses how to load members. Example: an empty key gives REMOTE. A stored ["g1"] with sid g1
     * gives LOCAL_REMOTE. With sid g2 it gives REMOTE, and refreshMembers then appends g2, so the
     * next visit uses LOCAL_REMOTE.
     */
    private void initMembersData() {
        DataFetchType dataFetchType = null;
        String syncedGroupIDListJson = MMKVExtension.defaultMMKV().getString(SYNCED_GROUP_ID, "");
        if (TextUtils.isEmpty(syncedGroupIDListJson)) {
            dataFetchType = DataFetchType.REMOTE;
        } else {
            Gson gson = new Gson();
            List<String> syncedGroupIDList = gson.fromJson(syncedGroupIDListJson, new TypeToken<List<String>>() {
            }.getType());
            if (syncedGroupIDList.contains(sid)) {
                dataFetchType = DataFetchType.LOCAL_REMOTE;
            } else {
                dataFetchType = DataFetchType.REMOTE;
            }
        }
        refreshMembers(dataFetchType);
    }

    /**
     * Stores the list, then scans it on chatPool. Each member whose account equals the logged-in
     * username is handled on the main thread: the role sets the visible rows, the bottom button
     * and the add tile, then coco settings are applied. If the user is not in the list, no role UI
     * is touched. Errors show the strip without an add tile.
     */
    private void refreshWithCurrentMember(List<Member> members) {
        this.members = members;
        Observable.fromIterable(members).compose(bindToLifecycle()).subscribeOn(AppUtil.chatPool()).observeOn(AndroidSchedulers.mainThread()).subscribe(member -> {
            if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                currentMember = member;
                groupAppBean.refreshMemberInSetting(this, member);
                // The team is read from the local cache synchronously on the main thread, and may
                // be null; every use below checks for that.
                TeamInfo teamInfo = TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL);
                // Owner: add tile shown, management and info rows visible, dismiss button.
                // Department groups switch to the department dismiss label.
                if (member.isOwner()) {
                    refreshMemberIcon(members, true, teamInfo);
                    mBinding.groupSetting.groupManage.setVisibility(View.VISIBLE);
                    mBinding.groupSetting.groupInfo.setVisibility(View.VISIBLE);
                    mBinding.headEdit.setVisibility(View.VISIBLE);

                    refreshButton(true);
                    if (teamInfo != null && teamInfo.isDepartGroup()) {
                        refreshDepartGroupButton(true);
                    }
                } else if (member.isManager()) {
                    refreshMemberIcon(members, true, teamInfo);
                    mBinding.groupSetting.groupManage.setVisibility(View.VISIBLE);
                    mBinding.groupSetting.groupInfo.setVisibility(View.VISIBLE);
                    mBinding.headEdit.setVisibility(View.VISIBLE);

                    refreshButton(false);
                    if (teamInfo != null && teamInfo.isDepartGroup()) {
                        mBinding.groupSetting.groupManage.setVisibility(View.GONE);
                        refreshDepartGroupButton(false);
                    }
                } else {
                    mBinding.groupSetting.groupManage.setVisibility(View.GONE);
                    mBinding.groupSetting.groupInfo.setVisibility(View.GONE);
                    mBinding.headEdit.setVisibility(View.GONE);

                    refreshMemberIcon(members, teamInfo != null && teamInfo.isEnable_member_invite(), teamInfo);
                    refreshButton(false);
                    if (teamInfo != null && teamInfo.isDepartGroup()) {
                        refreshDepartGroupButton(false);
                    }
                }
                // coco开关处理
                if (CocoHelperKt.isCocoEnabled() && !BuildConfigHelper.fDisableCocoGroup() && teamInfo != null) {
                    try {
                        if (!TextUtils.isEmpty(teamInfo.getClientCustom())) {
                            JSONObject jsonObject = new JSONObject(teamInfo.getClientCustom());
                            if (!jsonObject.has("coco")) {
                                return;
                            }
                            JSONObject coco = jsonObject.optJSONObject("coco");
                            isCoco = coco.optBoolean("open");
                            if (isCoco) {
                                // With coco open, the quit button is hidden and the management,
                                // info and add-member actions lead to showCoCoDialog. Member taps
                                // open the member list with isCoCoGroup set.
                                mBinding.groupSetting.cocoLayout.setVisibility(View.VISIBLE);
                                mBinding.groupSetting.cocoEdit.setOnClickListener(v -> {
                                    CocoHelperKt.openCocoGroup(GroupSettingActivity.this, sid, getCurUserMember(), "edit");
                                });
                                mBinding.groupSetting.quitButton.setVisibility(View.GONE);
                                // Re-subscribing replaces the click listener installed in
                                // onCreate, because RxView.clicks sets the view's only click
                                // listener.
                                RxView.clicks(mBinding.groupSetting.groupManage).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                                    showCoCoDialog();
                                });
                                RxView.clicks(mBinding.groupSetting.groupInfo).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                                    showCoCoDialog();
                                });
                                RxView.clicks(mBinding.groupSetting.cocoMemberOption).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                                    if (this.members != null) {
                                        Intent intent = new Intent(getContext(), GroupMemberActivity.class);
                                        intent.putExtra(EXTRA_SID, sid);
                                        intent.putExtra("mode", 2);
                                        intent.putExtra("isDepartGroup", teamInfo.isDepartGroup());
                                        intent.putExtra("isCoCoGroup", true);
                                        startActivity(intent);
                                    }
                                });

                                // Replaces the listener set in initMembers, so member taps go to
                                // cocoMemberOption and the add tile shows the coco dialog.
                                groupSettingMemberAdapter.setOnItemClick(new GroupSettingMemberAdapter.OnItemClick() {
                                    @Override
                                    public void onMoreClick() {
                                        showCoCoDialog();
                                    }

                                    @Override
                                    public void onItemClick(Member item, int position) {
                                        mBinding.groupSetting.cocoMemberOption.performClick();
                                    }
                                });

                            } else {
                                mBinding.groupSetting.cocoLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        isCoco = false;
                    }
                }
            }
        }, t -> {
            // Any error while scanning shows the current members with no add tile and no
            // team-specific rule.
            refreshMemberIcon(members, false, null);
        });
    }

    /**
     * Trims the strip to fit one row. With the add tile at most 6 members are shown, without it 7,
     * so the row holds 7 cells either way. Example: 10 members with hasMore gives subList(0, 6)
     * plus the tile. Department groups always drop the tile.
     */
    private void refreshMemberIcon(List<Member> members, boolean hasMore, TeamInfo teamInfo) {
        if (teamInfo != null && teamInfo.isDepartGroup()) //部门群不显示添加成员按钮
        {
            hasMore = false;
        }
        List<Member> newMembers;
        int maxSize = hasMore ? 6 : 7;
        if (members.size() > maxSize) {
            // subList returns a view backed by the members list, not a copy.
            newMembers = members.subList(0, maxSize);
        } else {
            newMembers = members;
        }
        groupSettingMemberAdapter.setData(newMembers, hasMore);
        groupSettingMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Registers IM team callbacks bound to this lifecycle, so they stop when the activity is
     * destroyed. Every callback except created compares the event's group id with this sid before
     * acting.
     */
    private void registerListener() {
        MIMClient.listener(new TeamListener() {

            @Override
            public void created(TeamInfo info) {
                if (info != null) {
                    // A created event for any group, with no sid check, opens that group's chat
                    // with FLAG_ACTIVITY_CLEAR_TOP.
                    V5ChatActivity.intent(GroupSettingActivity.this).uid(info.getTeam_id()).name(info.getName()).sid(info.getTeam_id()).appkey(info.getApp_key()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
            }

            @Override
            public void infoChange(TeamInfo teamInfo) {
                if (teamInfo != null && TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                    // Reloads the header and keeps EXTRA_NAME in this intent current, because the
                    // images, files and info screens are started from copies of getIntent().
                    getGroup(DataFetchType.LOCAL_REMOTE);
                    getIntent().putExtra(EXTRA_NAME, teamInfo.getName());
                }
            }

            @Override
            public void dismissed(String ownerAccount, String operatorAccount, String sid, String appkey) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    finish();
                }
            }

            @Override
            public void memberLeaved(String account, String sid, String appKey, String accountApp, String operatorApp) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    // If the logged-in user left, the screen closes. Otherwise the member strip
                    // and role UI are reloaded.
                    if (TextUtils.equals(account, MIMClient.getUsername())) {
                        finish();
                    } else {
                        refreshMembers(DataFetchType.LOCAL_REMOTE);
                    }
                }
            }

            @Override
            public void quit(String sid, String account, String appKey, String accountApp) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    if (TextUtils.equals(account, MIMClient.getUsername())) {
                        finish();
                    } else {
                        refreshMembers(DataFetchType.LOCAL_REMOTE);
                    }
                }
            }

            @Override
            public void membersAdded(List<String> members, String sid, String appKey, List<String> accountsApp, List<String> operatorsApp) {
                if (TextUtils.equals(GroupSettingActivity.this.sid, sid)) {
                    // While the screen is resumed the team is fetched from the server, otherwise
                    // local-then-remote. Members are always reloaded after an addition.
                    getGroup(isResumedState() ? DataFetchType.REMOTE : DataFetchType.LOCAL_REMOTE);
                    refreshMembers(DataFetchType.LOCAL_REMOTE);
                }
            }

            @Override
            public void creatorChange(String oldOwner, String newOwner, String sid) {
                if (TextUtils.equals(sid, GroupSettingActivity.this.sid)) {
                    // An ownership change reloads members, so refreshWithCurrentMember recomputes
                    // role rows and buttons for both the old and new owner.
                    getGroup(DataFetchType.LOCAL);
                    refreshMembers(DataFetchType.LOCAL_REMOTE);
                }
            }
        }).lifecycle(getLifecycle()).register();
        MIMClient.listener(new TeamManagerListener() {

            // The first argument is compared with sid as the group id. Manager additions and
            // removals reload members so the role-dependent UI follows.
            @Override
            public void add(String s, String s1, String[] strings, String[] strings1, String[] strings2) {
                if (TextUtils.equals(s, sid)) {
                    refreshMembers(DataFetchType.LOCAL_REMOTE);
                }
            }

            @Override
            public void remove(String s, String s1, String[] strings, String[] strings1, String[] strings2) {
                if (TextUtils.equals(s, sid)) {
                    refreshMembers(DataFetchType.LOCAL_REMOTE);
                }
            }
        }).lifecycle(getLifecycle()).register();

        // When the zoom behavior stretches the app bar past its laid-out height, the header moves
        // down by the extra. Example: stretched height 600 and app bar height 500 give a
        // translation of 100.
        AppbarZoomBehavior behavior = (AppbarZoomBehavior) ((CoordinatorLayout.LayoutParams) mBinding.appBar.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.setBottomChangeListener((appBarLayout, height) -> {
                if (height >= appBarLayout.getHeight()) {
                    mBinding.header.setTranslationY(height - behavior.getAppbarHeight());
                }
            });
        }
    }

    private void share() {
        McShareDialogFragment fragment = McShareDialogFragment.newInstance();
        fragment.setOnShareListener(type -> Observable.just(String.valueOf(sid.hashCode()))
                .subscribeOn(Schedulers.io())
                .map(fileName -> {
                    showLoading(false);
                    int width = VCardUtil.completeWidth(300, getResources());
                    Intent vcard = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
                    Bitmap bitmap = VCardUtil.createVcard2DCode(getContext(), vcard, width);
                    return BitmapUtil.bitmapToImage(getContext(), fileName, bitmap);
                })
                .filter(path -> {
                    hideTipsDialog();
                    return !TextUtils.isEmpty(path);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    switch (type) {
                        case MISSION:
                            ChooseActivity.intent(this).actionType(7).supportCustomerTitle(true).qrCodePath(path).start();
                            break;
                        case WECHAT: {
                            ShareAction action = new ShareAction(this);
                            action.withMedia(new UMImage(this, new File(path)));
                            action.setPlatform(SHARE_MEDIA.WEIXIN).share();
                            break;
                        }
                        case QQ: {
                            ShareAction action = new ShareAction(this);
                            action.withMedia(new UMImage(this, new File(path)));
                            action.setPlatform(SHARE_MEDIA.QQ).share();
                            break;
                        }
                        case QZONE: {
                            ShareAction action = new ShareAction(this);
                            action.withMedia(new UMImage(this, new File(path)));
                            action.setPlatform(SHARE_MEDIA.QZONE).share();
                            break;
                        }
                        case MOMENTS: {
                            ShareAction action = new ShareAction(this);
                            action.withMedia(new UMImage(this, new File(path)));
                            action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                            break;
                        }
                        default:
                            break;
                    }
                }));
        fragment.show(getSupportFragmentManager());
    }

    /**
     * Collects launch extras on one Intent that targets this activity. get returns that same
     * intent without starting it, and start launches it through the stored context.
     */
    public static class IntentBuilder {
        public final Context context;
        public final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, GroupSettingActivity.class);
        }

        public Intent get() {
            return this.intent;
        }

        public IntentBuilder name(String name) {
            this.intent.putExtra(GroupSettingActivity.EXTRA_NAME, name);
            return this;
        }

        public IntentBuilder sid(String sid) {
            this.intent.putExtra(GroupSettingActivity.EXTRA_SID, sid);
            return this;
        }

        public void start() {
            this.context.startActivity(this.intent);
        }

        public IntentBuilder uid(String id) {
            this.intent.putExtra(GroupSettingActivity.EXTRA_UID, id);
            return this;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker delivers the chosen image path. It is uploaded as the group head, and the
        // returned URL is applied to the team with the current username as operator. Upload or
        // update errors are only logged.
        mPickerHelper.onActivityResult(this, requestCode, resultCode, data, path -> TeamManager.getInstance().uploadHead(sid, path).compose(bindToLifecycle()).subscribe(iconUrl -> TeamManager.getInstance().updateTeamHead(sid, iconUrl, MIMClient.getUsername()), MLog::e));
    }

    @SuppressLint("MissingPermission")
    private void updateGroupIcon() {
        mPickerHelper.showPicker(GroupSettingActivity.this, null, () -> new RxPermissions(GroupSettingActivity.this.getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(Schedulers.io())
                .concatMap(granted -> {
                    if (granted) {
                        TeamInfo team = TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL);
                        Uri uri = McUri.toGroupUri(team).build();
                        FutureTarget<File> future = GlideApp.with(getContext())
                                .download(uri)
                                .signature(new GroupAvatarSignature(getActivity(), sid, McUri.getTopAccountString(team), MucSdk.uid()))
                                .submit();
                        File file;
                        try {
                            // future.get() blocks until the download finishes.
                            // observeOn(Schedulers.io()) above keeps that wait off the main
                            // thread.
                            file = future.get();
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                        String destination = GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                        if (!TextUtils.isEmpty(destination)) {
                            return Observable.just(destination);
                        }
                        // An empty gallery path is treated as a failed save, so the user sees the
                        // failure toast, not the success toast.
                        return Observable.error(new Exception("Download image failed"));
                    } else {
                        return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permisssion denied"));
                    }
                }).compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> ToastUtils.showShort(getContext(), R.string.p_session_group_setting_save_success), throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(getContext(), R.string.p_session_save_to_gallery_failed);
                }));
    }

    /**
     * Runs on chatPool. true dismisses the group as the logged-in user; false leaves it. The
     * screen then closes when the matching dismissed or quit callback from registerListener
     * arrives.
     */
    private void dismissOrQuitGroup(boolean isMember) {
        Observable.just(isMember).subscribeOn(AppUtil.chatPool()).compose(bindToLifecycle()).subscribe(aBoolean -> {
            if (aBoolean) {
                TeamManager.getInstance().dismiss(sid, MIMClient.getUsername());
                deleteNetDiskFolder(sid, mBinding.name.getText().toString());
            } else {
                TeamManager.getInstance().leave(sid, MIMClient.getUsername());
            }
        }, MLog::e);
    }

    /**
     * The mute-mode sheet last opened by the muteMode row, kept so the adapter's rows can dismiss
     * it.
     */
    public McActionSheet muteSheet;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event) {
        refreshMuteText();
    }

    private void refreshMuteText() {
        // Mode 1 shows the mute label and 2 the aid label. Any other value, such as 0 after the
        // switch is turned off, leaves the subtitle unchanged.
        int recMode = SettingBean.getInstance().getRecMode(sid);
        switch (recMode) {
            case 1:
                mBinding.groupSetting.muteMode.setSubtitle(R.string.mc_rec_mode_mute);
                break;
            case 2:
                mBinding.groupSetting.muteMode.setSubtitle(R.string.mc_rec_mode_aid);
                break;
        }
    }

    /**
     * Two fixed options. Row 0 writes receive mode 1 and row 1 writes mode 2 for this group.
     * doFinally closes the sheet through runOnUiThread after the write, whether the write
     * succeeded or threw.
     */
    public class MuteAdapter extends RecyclerView.Adapter<McActionSheet.ItemHolder> {
        public final Integer[] data = new Integer[2];

        private MuteAdapter() {
            data[0] = R.string.mc_rec_mode_mute;
            data[1] = R.string.mc_rec_mode_aid;
        }

        @Override
        public int getItemCount() {
            return data.length;
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, int position) {
            holder.option.setText(data[position]);
            holder.option.setOnClickListener(v -> {
                Observable.just(position).doFinally(() -> {
                    if (muteSheet != null) {
                        GroupSettingActivity.this.runOnUiThread(() -> muteSheet.dismiss());
                    }
                }).subscribe(input -> {
                    switch (position) {
                        case 0:
                            SettingBean.getInstance().setTeamRecMode(sid, 1);
                            break;
                        case 1:
                            SettingBean.getInstance().setTeamRecMode(sid, 2);
                            break;
                    }
                });
            });
        }

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.wrap.R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each call, so invalidateOptionsMenu after a
        // department group is detected removes the QR item.
        menu.clear();
        if (!mIsDeptGroup) {
            getMenuInflater().inflate(R.menu.group_setting_qrcode, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_group_setting_qrcode) {
            clickBrcode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the group QR screen with the name, head info and the whole team, all read from the
     * local cache. If the team cannot be read, the tap does nothing.
     */
    public void clickBrcode() {
        BundleHelper.openWithBundle("message_enter_group_Setting_groupQRcode", null);
        TeamInfo teamInfo = null;
        try {
            teamInfo = TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (teamInfo != null) {
            Intent monsterQr = new Intent(getContext(), GroupQrCodeActivity.class);
            monsterQr.putExtra("sid", sid);
            monsterQr.putExtra("nameStr", teamInfo.getName());
            monsterQr.putExtra("headInfo", teamInfo.getHeadinfo());
            monsterQr.putExtra("teamInfo", (Serializable) teamInfo);
            startActivity(monsterQr);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull GroupAssistantRefreshEvent event) {
        // Posted when assistants change elsewhere; the strip is fetched again.
        fetchGroupAssistant();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull GroupAssistantFinishEvent event) {
        // Posted to close this screen from outside; the handler just finishes it.
        finish();
    }

    /**
     * The sid parameter is the team id shown in the header, and it shadows the field. The
     * single-option sheet copies that id to the clipboard and shows a confirmation toast.
     */
    private void copyGroupId(String sid) {
        final McActionSheet.ListAdapter<Integer> adapter = new McActionSheet.ListAdapter<Integer>(new Integer[]{R.string.p_contacts_vcard_sheet_copy}) {
            @Override
            public String getTitle(Context context, Integer item) {
                return context.getString(item);
            }
        };
        adapter.setOnItemClickListener((sheet, holder, item) -> {
            PhoneUtils.copy(getContext(), sid);
            ToastUtils.showShort(getContext(), R.string.vcard_copy_success);
        });
        new McActionSheet.Builder().setAdapter(adapter).build().show(getSupportFragmentManager());
    }

    private void deleteNetDiskFolder(String teamId, String teamName) {
    }
}
