/*
 * Shows an organization tree as a browsable list: a horizontal breadcrumb of departments sits
 * above the children of the current department, in plain browse mode or in a selection mode that
 * reports choices through env(). fetchData makes a fresh request builder and page storage, then
 * navigateTo finds the start user or department, fills the breadcrumb with its department path,
 * and loads the children of the last path entry as a Cursor, which swapAdapterCursor gives to the
 * adapter. Tapping a department or a breadcrumb entry runs spreadDept, which saves the scroll
 * state, cancels any pending page load and swaps in the new children. Scrolling near the end
 * quietly loads further pages through mStorage, and the options menu toggles select-all by
 * scanning the user rows of the cursor.
 */
package com.drarezo.contacts.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.drarezo.UserStatusHelper;
import com.drarezo.base.BaseApplication;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.R;
import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.adapter.OrganizationAdapter;
import com.drarezo.contacts.adapter.OrganizationTitleAdapter;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.ResUtils;
import com.branoro.ConnectApplication;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.databinding.PContactsFragmentOrganizationBinding;
import com.branoro.core.impl.Organization;
import com.branoro.database.CursorUtils;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.error.PageNotFoundException;
import com.branoro.rest.result.OrgObserver;
import com.branoro.widget.watermark.WaterContainer;

import com.jakewharton.rxbinding2.view.RxView;
import app.core.config.ConfigStore;

import app.chat.common.WatermarkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * refreshAccess is called as a UserAppAccess observer, and env(), showLoading, showTips and
 * bindToLifecycle come from McChooseFragment.
 */
public class OrganizationFragment extends McChooseFragment implements UserAppAccess.Observer {
    /**
     * The order of these modes matters because the code tests mMode < MODE_SELECT_DEPT. Normal,
     * single-user and multi-user modes list users and departments, while department-select mode
     * lists child departments only.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT_SINGLE_USER = 1;
    public static final int MODE_SELECT_USER = 2;
    public static final int MODE_SELECT_DEPT = 3;
    public PContactsFragmentOrganizationBinding binding;
    public int mMode = 0;
    /**
     * Cleared only in notifyDataSetChanged, when the selected count drops back to the originally
     * selected count.
     */
    public final HashSet<String> mSelectAllDeptIdSet = new HashSet<>();
    @Override
    @Nullable
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in fragmentView, so a second createView call returns the
        // same view and keeps the same binding instead of inflating a new one.
        if (fragmentView == null) {
            binding = PContactsFragmentOrganizationBinding.inflate(inflater, container, false);
            fragmentView = binding.getRoot();
        }
        return fragmentView;
    }

    @McAspect
    public boolean showSearchLayout() {
        return false;
    }

    @McAspect
    private boolean removeRoot() {
        return false;
    }

    @McAspect
    private boolean onlyRoot(){
        return false;
    }

    @McAspect
    private boolean showDepartmentCount(){
        return false;
    }

    /**
     * 是否使用分页加载通讯录数据
     */
    @McAspect
    public boolean usePageLoad() {
        // Paging is on when the hide-contact-number configuration is active, or when the device is
        // online. Offline, with that configuration off, the whole child list is loaded through
        // getChildrenCursor instead.
        return hideContactNumber() || NetworkUtils.isConnected(requireContext());
    }

    /**
     * Holds the list's LinearLayoutManager scroll state per department. spreadDept stores a state
     * when it leaves a node and restores it after the next node loads; the map starts with
     * capacity 8.
     */
    public final ArrayMap<String, Parcelable> mStateMap = new ArrayMap<>(8);
    /**
     * 当前浏览的部门和用户
     */
    public OrganizationNode mCurrentNode;
    public OrganizationUser mCurrentUser;
    /**
     * 传入的部门ID(优先展示部门Id的信息，然后再展示用户信息)
     */
    public String navDeptId;
    public int mContactsType;
    public RecyclerView nodeTitle;
    public OrganizationTitleAdapter mTitleAdapter;
    public LinearLayoutManager mLinearLayoutManager;
    public OrganizationAdapter mAdapter;
    public OrgRequestHeaderBuilder mBuilder;
    /**
     * Paging state, created again by every fetchData call. The scroll listener loads another page
     * only while getPage() > 0, and onDestroy releases the storage.
     */
    public PagerUserData.Storage mStorage = null;
    /**
     * The only next-page load that may run. spreadDept disposes it so that a late page from the
     * old department does not replace the new list, and the scroll listener starts another only
     * when it is null or disposed.
     */
    public OrgObserver<Cursor> mLoadNextPageTask = null;
    /**
     * Set after the offline error dialog has been shown once. After that, only a
     * PageNotFoundException in mStorage brings the dialog back.
     */
    public boolean mIgnoreTips = false;

    /**
     * 联系人请求失败后，提示给用户错误信息。
     */
    private void checkPageDataError() {
        // Trace: with the hide configuration on, the method returns at once. With it off and the
        // device offline on the first call, the dialog shows and mIgnoreTips becomes true. When
        // online, or offline after that first time, the dialog shows only if mStorage holds a
        // PageNotFoundException.
        boolean isConnected = NetworkUtils.isConnected(requireContext());
        if (!hideContactNumber()) {
            if (isConnected || mIgnoreTips) {
                if (mStorage == null || !(mStorage.getException() instanceof PageNotFoundException)) {
                    return;
                }
            }
        } else {
            return;
        }
        // Only the offline path sets the flag, so an online PageNotFoundException dialog can
        // repeat on every load.
        if (!isConnected) {
            mIgnoreTips = true;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.mc_org_page_data_error_tips
                ).setPositiveButton(android.R.string.ok, null).show();
    }

    private boolean hideContactNumber() {
        // True only when the integer resource "f_hide_contact_number" is 1 (0 when absent) and the
        // config center value contacts_config/show_user_private_info is not the string "true".
        boolean isConfig = ResUtils.getIntegerByName(BaseApplication.getInstance(), "f_hide_contact_number", 0) == 1;
        return isConfig && !"true".equals(ConfigStore.get().getConfigValue("contacts_config", "show_user_private_info"));
    }

    /**
     * Zero durations and no change animations, so cursor swaps and full notifyDataSetChanged calls
     * redraw rows at once without fading them.
     */
    private void closeAnim(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * 浏览指定部门
     */
    private void spreadDept(@NonNull OrganizationDepart organizationDepart, final @Nullable Action onCompletedAction) {
        // This is an identity check, so the same department object is not loaded again. An equal
        // but distinct object still reloads.
        if (mCurrentNode == organizationDepart) {
            return;
        }

        // The scroll position is saved before mCurrentNode changes, so it is stored under the
        // department being left.
        if (null != mCurrentNode) {// 保存列表浏览进度
            mStateMap.put(mCurrentNode.getId(), mLinearLayoutManager.onSaveInstanceState());
        }

        mCurrentNode = organizationDepart;

        // 取消翻页数据的加载
        if (mLoadNextPageTask != null) {
            // A next-page request still running for the old department would otherwise swap its
            // cursor over the new department's list.
            mLoadNextPageTask.dispose();
        }

        Observable<Cursor> cursorObservable = mMode < MODE_SELECT_DEPT ?
                getChildrenCursorObservable(mBuilder, organizationDepart)
                : Organization.getInstance(getContext())
                .getChildrenDeptCursor(organizationDepart, mContactsType);

        // showLoading runs at subscription. Results arrive on the main thread and the subscription
        // is tied to the fragment lifecycle, so no callback touches views after the fragment is
        // gone.
        cursorObservable.doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new OrgObserver<Cursor>(getContext()) {
                    @Override
                    public void onFailed(Throwable t) {
                        // DNS, timeout and unknown-service errors get the network-failure message,
                        // and all other errors get the generic load-failure message. In both cases
                        // the error is logged and passed to the selection handler when env()
                        // exists.
                        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof UnknownServiceException) {
                            showTips(3, getString(com.branoro.connect.R.string.p_contacts_load_network_failed));
                        } else {
                            showTips(3, getString(com.branoro.connect.R.string.p_contacts_load_failed));
                        }
                        MLog.e(t);
                        if (env() != null)
                            env().getSelectHandler().onError(t);
                    }

                    @Override
                    public void onSuccess(Cursor cursor) throws Exception {
                        swapAdapterCursor(cursor);

                        // On a first visit nothing is stored for the department, so the list keeps
                        // its default position.
                        mLinearLayoutManager.onRestoreInstanceState(mStateMap.get(organizationDepart.getDeptId()));

                        // 延迟滚动标题栏到末尾
                        nodeTitle.postDelayed(() ->
                                nodeTitle.smoothScrollToPosition(nodeTitle.getAdapter().getItemCount()), 500);
                        if (onCompletedAction != null)
                            onCompletedAction.run();
                        hideTipsDialog();
                        // The paging error check runs only after a successful load, because
                        // mStorage records exceptions thrown during paging.
                        checkPageDataError();
                    }
                });
    }

    /**
     * A finished sync triggers a full reload on the main thread, which resets paging through
     * fetchData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSyncFinish(HideSyncLoadingEvent event) {
        fetchData();
    }

    /**
     * Opens on the given user's department in MODE_NORMAL, and fetchData passes this user to
     * navigateTo.
     */
    public static OrganizationFragment newInstance(OrganizationUser organizationUser) {
        OrganizationFragment organizationFragment = new OrganizationFragment();
        organizationFragment.mCurrentUser = organizationUser;
        organizationFragment.setUserVisibleHint(true);
        return organizationFragment;
    }

    /**
     * mCurrentUser stays null, which navigateObservable treats as "start at the signed-in user's
     * department".
     */
    public static OrganizationFragment newInstance(int mode) {
        OrganizationFragment organizationFragment = new OrganizationFragment();
        organizationFragment.mMode = mode;
        return organizationFragment;
    }

    /**
     * 根据权限刷新水印
     */
    @Override
    public void refreshAccess() {
        // Does anything only when the org watermark feature is enabled. It then wraps the list in
        // a watermark built from the current uid and name, or removes the watermark by passing a
        // null drawable when access lacks it.
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            if (UserAppAccess.hasOrgWaterMark()) {
                WaterContainer.wrap(binding.recyclerView, WatermarkUtils.buildDefaultWatermark(requireContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
            } else {
                WaterContainer.wrap((View) binding.recyclerView, (Drawable) null);
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance. A non-empty navDeptId takes priority
     * over mCurrentUser in fetchData.
     */
    public OrganizationFragment deptId(String deptId) {
        navDeptId = deptId;
        return this;
    }

    @Override
    public void doOnViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getInt returns 0 when the argument is missing, and mContactsType is passed to every
            // children and department query.
            mContactsType = getArguments().getInt("contactsType");
        }
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(mLinearLayoutManager);
        View headerView = getLayoutInflater().inflate(com.branoro.connect.R.layout.p_contacts_recycle_header_organization, binding.recyclerView, false);
        nodeTitle = headerView.findViewById(com.branoro.connect.R.id.node_title);
        mTitleAdapter = new OrganizationTitleAdapter();
        // A tap on a breadcrumb entry removes the entry at that position when more than one
        // remains, then opens the tapped department.
        mTitleAdapter.setOnItemClickListener((view, position, item) -> {
            if (mTitleAdapter.getItemCount() > 1) {
                mTitleAdapter.remove(position);
            }
            spreadDept((OrganizationDepart) item, null);
        });
        nodeTitle.setAdapter(mTitleAdapter);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        nodeTitle.setLayoutManager(titleLayoutManager);
        UserAppAccess.addObserver(getLifecycle(), this);

        // Online status is shown only when the host is OrganizationActivity.
        mAdapter = new OrganizationAdapter(mMode, env()) {
            @Override
            public boolean hasOnline() {
                // 仅在 OrganizationActivity 中显示在线状态
                if (getActivity() instanceof OrganizationActivity) {
                    return true;
                }
                return false;
            }
        };
        mAdapter.setOnItemClickListener(new OrganizationAdapter.OnItemClickListener() {
            @Override
            public void onCheckChange(RecyclerView.ViewHolder holder, @NonNull SelectedItem item, boolean isChecked) {
                // Checking a row adds it to the shared selection and unchecking removes it. The
                // menu is invalidated so that the select-all title is worked out again.
                if (isChecked) {
                    env().addSelected(item);
                } else {
                    env().removeSelected(item);
                }
                requireActivity().invalidateOptionsMenu();
            }

            @Override
            public void onClick(RecyclerView.ViewHolder holder, OrganizationNode organizationNode, @Nullable SelectedItem item) {
                requireActivity().invalidateOptionsMenu();
                // A non-null item means the row is selectable, so it becomes the result. A
                // department opens and is added to the breadcrumb after it loads. Any other node
                // opens a contact card using getOrgId as the uid, plus appkey and deptId for
                // OrganizationUser rows.
                if (item != null) {
                    env().setResult(item);
                } else if (organizationNode instanceof OrganizationDepart) {
                    spreadDept((OrganizationDepart) organizationNode, () -> {
                        hideTipsDialog();
                        mTitleAdapter.add((OrganizationDepart) organizationNode);
                        nodeTitle.smoothScrollToPosition(mTitleAdapter.getItemCount());
                    });
                } else {
                    // 打开用户详情
                    Intent intent = new Intent(getContext(), V5VCardActivity.class);
                    intent.putExtra("uid", organizationNode.getOrgId());
                    if (organizationNode instanceof OrganizationUser) {
                        OrganizationUser user = (OrganizationUser) organizationNode;
                        intent.putExtra("appkey", user.getAppkey());
                        intent.putExtra("deptId", user.getDeptId());
                    }
                    startActivity(intent);
                }
            }
        });

        // The header view holding the breadcrumb is wrapped together with mAdapter, so it scrolls
        // with the list.
        binding.recyclerView.setAdapter(new HeaderAdapter(headerView, mAdapter));

        closeAnim(nodeTitle);
        closeAnim(binding.recyclerView);

        RxView.clicks(binding.searchLayout).throttleFirst(100, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(v -> {
                    // Normal mode opens a plain search with type 3. Selection modes open a picker
                    // search, type 2 for departments and 1 otherwise, with env's limits and
                    // options and this fragment's arguments. It is started from the activity with
                    // request code 1, so the result goes to the activity.
                    if (mMode == MODE_NORMAL) {
                        new V5SearchActivity.IntentBuilder(getContext()).type(3).start();
                    } else {
                        int type = mMode == MODE_SELECT_DEPT ? 2 : 1;
                        Intent searchIntent = new V5SearchActivity.IntentBuilder(getContext()).minSelectedCount(env().minSelectedCount())
                                .maxSelectedCount(env().maxSelectedCount()).selectActionType(env().getActionType())
                                .canChooseOwn(env().canChooseOwn()).toSelect().multiSelect(env().isMultiple()).type(type).get();
                        if (getArguments() != null) {
                            searchIntent.putExtras(getArguments());
                        }
                        getActivity().startActivityForResult(searchIntent, 1);
                    }
                });
        // Selection in this list always runs in multiple mode whenever an env() is present.
        if (env() != null) env().forceMultiple();
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mStorage == null) {
                    return;
                }
                // 静默加载下一页数据
                if (mLinearLayoutManager.findLastVisibleItemPosition() > mAdapter.getItemCount() - 10
                        && mStorage.getPage() > 0) {
                    if (mLoadNextPageTask == null || mLoadNextPageTask.isDisposed()) {
                        mLoadNextPageTask = new OrgObserver<Cursor>(getContext()) {
                            @Override
                            public void onFailed(Throwable t) {
                                MLog.e("Scroll down load page:" + t.getMessage());
                            }

                            @Override
                            public void onSuccess(Cursor cursor) throws Exception {
                                swapAdapterCursor(cursor);
                            }
                        };

                        // The next page is read from the page number held in mStorage. It needs
                        // mCurrentNode to be an OrganizationDepart, which both navigation paths
                        // set.
                        getChildrenCursorObservable(mBuilder, (OrganizationDepart) mCurrentNode)
                                .compose(bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(mLoadNextPageTask);
                    }
                }
            }
        });

        UserAppAccess.addObserver(getLifecycle(), this);
        // 监听在线状态变化
        UserStatusHelper.attach(this, mAdapter);
    }

    private Observable<Cursor> getChildrenCursorObservable(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart organizationDepart) {
        // The paged query reads the page number from the shared mStorage, so paged loads depend on
        // fetchData having created it.
        if (!usePageLoad()) {
            return Organization.getInstance(getContext())
                    .getChildrenCursor(builder, organizationDepart, mContactsType);
        } else {
            return Organization.getInstance(getContext())
                    .getChildrenCursorByPage(mStorage, builder, organizationDepart, mStorage.getPage(), mContactsType);
        }
    }

    @Override
    public void fetchData() {
        // A new builder and a new storage each time mean paging starts over. The storage is told
        // to throw errors only when the hide-contact-number configuration is active.
        mBuilder = OrgRequestHeaderBuilder.max();
        mStorage = new PagerUserData.Storage();
        mStorage.setThrowException(hideContactNumber());
        if (!TextUtils.isEmpty(navDeptId))
            navigateTo(navDeptId, mMode == OrganizationFragment.MODE_SELECT_DEPT);
        else
            navigateTo(mCurrentUser, mMode == OrganizationFragment.MODE_SELECT_DEPT);
    }

    /**
     * With at least two breadcrumb entries, it drops one entry, reopens the last remaining one and
     * returns true. Otherwise it returns false so the caller can handle back itself.
     */
    public boolean goBack() {
        if (mTitleAdapter != null && mTitleAdapter.getItemCount() > 1) {
            int position = mTitleAdapter.getItemCount() - 2;
            mTitleAdapter.remove(position);
            spreadDept((OrganizationDepart) mTitleAdapter.getItem(mTitleAdapter.getItemCount() - 1), null);
            return true;
        }
        return false;
    }

    /**
     * The department is checked first. An empty department list becomes an error that reaches
     * onFailed with the generic message; otherwise a user holding only this deptId is navigated
     * to.
     */
    public void navigateTo(String deptId, boolean showDeptChildren) {
        navigateObservableSubscribe(Organization.getInstance(getContext())
                .getDepartments(deptId)
                .concatMap(organizationDeparts -> {
                    if (organizationDeparts.isEmpty()) {
                        return Observable.error(new Exception("organizationDeparts.isEmpty()"));
                    } else {
                        return Observable.just(organizationDeparts);
                    }
                }).concatMap(departs -> {
                    OrganizationUser user = new OrganizationUser();
                    user.setDeptId(deptId);
                    return navigateObservable(user, showDeptChildren);
                }));
    }

    public void navigateTo(OrganizationUser organizationUser, boolean showDeptChildren) {
        // Does nothing when the user's department is already the current node.
        if (mCurrentNode != null && organizationUser != null && TextUtils.equals(organizationUser.getDeptId(), mCurrentNode.getOrgId())) {
            return;
        }
        Observable<Cursor> observable = navigateObservable(organizationUser, showDeptChildren);
        navigateObservableSubscribe(observable);
    }

    public Observable<Cursor> navigateObservable(OrganizationUser organizationUser, boolean showDeptChildren) {
        // The user access list is refreshed first on an io thread. A failure becomes
        // Result.empty() so navigation still goes on. A success stores the list as JSON in
        // ConfigBean and resets Organization.
        Observable<Result<List<BaseOrganizationUser>>> observableUserAccess = Organization.getInstance(requireContext())
                .getOrgClient()
                .getUserAccessList()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.just(Result.empty()))
                .doOnNext(result -> {
                    if (result.isSuccess()) {
                        ConfigBean.getInstance().config("user_contacts_user_access", new Gson().toJson(result.getData()));
                        Organization.getInstance(requireContext()).reset();
                    }
                });
        Observable<OrganizationUser> observableUser = observableUserAccess
                .concatMap(it -> {
                    // Trace: a null user, or the signed-in user, loads the signed-in user by empId
                    // and appKey. Without current user info this throws. Any other user, and the
                    // uid-less placeholder from navigateTo(deptId), passes through unchanged.
                    boolean isMyUid = organizationUser == null || TextUtils.equals(organizationUser.getUid(), MucSdk.uid());
                    boolean isNeedUu = isMyUid && MucSdk.curUserInfo() != null;
                    if (isNeedUu) {
                        return Organization.getInstance(getContext())
                                .getUser5(mBuilder, MucSdk.empId(), MucSdk.appKey(), null)
                                .map(user -> {
                                    // When the server returns no department, the first entry of
                                    // the current user's department list is used. Any failure is
                                    // logged and the department stays empty.
                                    if (TextUtils.isEmpty(user.getDeptId())) {
                                        try {
                                            user.setDeptId(MucSdk.curUserInfo().getUserDeptInfoList().get(0).getDeptId());
                                        } catch (Exception e) {
                                            MLog.e(e);
                                        }
                                    }
                                    return user;
                                });
                    } else if (isMyUid) {
                        throw new IllegalArgumentException("can not get user info");
                    } else {
                        return Observable.just(organizationUser);
                    }
                });
        return observableUser
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .concatMap(user -> {
                    Observable<List<OrganizationDepart>> observableDeptAccess = Organization
                            .getInstance(getContext())
                            .deptsAndEmpsInit(mBuilder, user, mContactsType);
                    // When the app's contact access list differs from the one Organization was set
                    // up with, accessFilter runs before the department path is loaded.
                    if (!TextUtils.equals(ConnectApplication.getInstance().getContactAccessList(),
                            Organization.getInstance(getContext()).getConfigContactAccess())) {
                        return Organization.getInstance(getContext())
                                .accessFilter()
                                .concatMap(granted -> observableDeptAccess);
                    }
                    return observableDeptAccess;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(organizationDeparts -> {
                    // Example for path [A, B]: by default the breadcrumb is [Root, A, B], onlyRoot
                    // gives [Root], and removeRoot gives [A, B]. An empty result falls back to
                    // [Root]. showDeptChildren then drops the last entry if more than one remains,
                    // so [Root, A, B] becomes [Root, A]. The last entry is the node whose children
                    // load.
                    List<OrganizationDepart> deptNodes = new ArrayList<>();
                    // 构建标题栏的部门路径
                    if (removeRoot()) {
                        deptNodes.addAll(organizationDeparts);
                    } else {
                        deptNodes.add(Organization.getInstance(getContext()).getRoot());
                        if (!onlyRoot()) {
                            deptNodes.addAll(organizationDeparts);
                        }
                    }
                    if (deptNodes.isEmpty()) {
                        deptNodes.add(Organization.getInstance(getContext()).getRoot());
                    }
                    if (showDeptChildren && deptNodes.size() > 1) {
                        deptNodes.remove(deptNodes.size() - 1);
                    }
                    mTitleAdapter.setData(deptNodes);
                    mTitleAdapter.notifyDataSetChanged();
                    nodeTitle.smoothScrollToPosition(deptNodes.size());
                    return deptNodes.get(deptNodes.size() - 1);
                })
                .observeOn(Schedulers.io())
                .flatMap(firstDeptNode -> {
                    // mCurrentNode is set here on the io thread, before the children load, so
                    // onSuccess and paging see the new node.
                    mCurrentNode = firstDeptNode;
                    if (mMode < MODE_SELECT_DEPT) {
                        return getChildrenCursorObservable(mBuilder, firstDeptNode);
                    } else {
                        return Organization.getInstance(getContext())
                                .getChildrenDeptCursor(firstDeptNode, mContactsType);
                    }
                });

    }

    public void navigateObservableSubscribe(Observable<Cursor> observable) {
        observable
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Cursor>(getContext()) {
                    @Override
                    public void onFailed(Throwable t) {
                        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof UnknownServiceException) {
                            showTips(3, getString(com.branoro.connect.R.string.p_contacts_load_network_failed));
                        } else {
                            showTips(3, getString(com.branoro.connect.R.string.p_contacts_load_failed));
                        }
                        MLog.e(t);
                        if (env() != null) {
                            env().getSelectHandler().onError(t);
                        }
                    }

                    @Override
                    public void onSuccess(Cursor cursor) throws Exception {
                        swapAdapterCursor(cursor);
                        hideTipsDialog();
                        // An id-less current node with no rows means the user can see nothing. A
                        // dialog that cannot be cancelled says so, and its OK closes
                        // OrganizationActivity through back.
                        if (mCurrentNode.getId() == null && cursor.getCount() == 0) {
                            new AlertDialog.Builder(requireContext())
                                    .setMessage(com.branoro.connect.R.string.p_contacts_no_org_permission)
                                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                        if (getActivity() instanceof OrganizationActivity)
                                            getActivity().onBackPressed();
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                        checkPageDataError();
                    }
                });
    }

    /**
     * Ignored until the adapter exists. The menu is invalidated because the select-all title
     * depends on the rows now shown.
     */
    private void swapAdapterCursor(Cursor cursor) {
        if (mAdapter != null) {
            mAdapter.swapCursor(cursor);
            requireActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull @NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            // The current title picks the direction: a "select all" title selects every row, and
            // any other title clears them.
            boolean isSelectAll = TextUtils.equals(item.getTitle(), getString(com.branoro.connect.R.string.p_session_select_all));
            mAdapter.selectAll(isSelectAll);
            requireActivity().invalidateOptionsMenu();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Example: if 3 items were selected at first and 3 are selected now, the department
        // select-all set is cleared. A null original set counts as 0.
        if (env().getSelectedItemSet().size() == (env().getOriginalSelectedItemSet() == null ? 0 : env().getOriginalSelectedItemSet().size())) {
            mSelectAllDeptIdSet.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // In department-select mode, leaving clears the selection before the parent handles back.
        if (mMode == MODE_SELECT_DEPT && env() != null) {
            env().clearSelected();
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is replaced only in multi-select with a loaded cursor, so it stays unchanged
        // until the first load.
        if (env() != null && env().isMultiple() && mAdapter != null && mAdapter.getCursor() != null) {
            menu.clear();
            inflater.inflate(com.branoro.connect.R.menu.p_contacts_org_select, menu);

            // The cursor scan runs on io. It walks rows while a "uid" column exists and sets r to
            // false at the first user that passes env().checkSelected but is missing from the
            // selected set. A true result shows "unselect all".
            Observable.just(mAdapter.getCursor())
                    .map(cursor -> {
                        boolean r = true;
                        if (cursor != null && env() != null) {
                            cursor.moveToFirst();
                            while (cursor.getColumnIndex("uid") != -1) {
                                final OrganizationUser organizationUser = CursorUtils.parse(cursor);
                                final UserSelectedItem user = new UserSelectedItem(organizationUser);
                                if (env().checkSelected(user) && !env().getSelectedItemSet().contains(user)) {
                                    r = false;
                                }
                                if (r && cursor.moveToNext()){
                                    continue;
                                }
                                break;
                            }
                        }
                        return r;
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(select -> {
                        if (select) {
                            menu.findItem(R.id.action_select).setTitle(com.branoro.connect.R.string.p_session_unselect_all);
                        } else {
                            menu.findItem(R.id.action_select).setTitle(com.branoro.connect.R.string.p_session_select_all);
                        }
                    });
        }
    }

    @Override
    public void setMultiMode(boolean enable) {
        notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The paging storage is released before the parent's teardown. It may be null if fetchData
        // never ran.
        if (mStorage != null) {
            mStorage.destroy();
        }
        super.onDestroy();
    }
}
