/*
 * Filters the cached sessions by name and shows them through SessionSearchAdapter. search disposes
 * any running query and starts find on an io thread. find matches names ignoring case and tags
 * each hit with its group's TeamInfo or its contact's OrganizationUser. The adapter receives the
 * list on the main thread. The adapter's callbacks come back here: a tap opens the chat, a single
 * pick sets the host's result, a tick adds to or removes from the host's selection, and the call
 * button uses the tagged user.
 */
package com.drarezo.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.search.SearchEnv;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.SessionSearchAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.ConnectApplication;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;

import app.core.chat.session.sid.SidManager2;
import app.core.im.data.manager.CacheManager;
import app.core.sdk.user.UserHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "latest contacts" tab: the recent sessions whose name holds the keyword. A tap opens the
 * chat, or picks the session when the search picks; a contact's call button calls.
 */
public class SessionSearchFragment extends SearchResultFragment<IMSession>
        implements SessionSearchAdapter.OnContactsItemClickListener {
    private SessionSearchAdapter adapter;
    /**
     * The running query. Disposing it on each new search keeps an older, slower result from
     * replacing a newer one.
     */
    private Disposable searching;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new SessionSearchAdapter(new ArrayList<>(), env());
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void search(String keyword) {
        // Null before onCreateView. The base class's onViewCreated searches again once the view
        // exists.
        if (adapter == null) {
            return;
        }
        // Read on the main thread before the work moves to the io thread.
        boolean picking = env().selectable();
        if (searching != null) {
            searching.dispose();
        }
        searching = Observable.fromCallable(() -> find(keyword, picking))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(adapter::setData, Throwable::printStackTrace);
    }

    /**
     * The sessions whose name holds keyword (ignoring case), a group's with its TeamInfo as tag, a
     * contact's with its OrganizationUser (for the call button). When picking, a group that is
     * gone (dismissed or left: no TeamInfo) is left out, as it can't be picked.
     */
    private static List<IMSession> find(String keyword, boolean picking) {
        List<IMSession> found = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return found;
        }
        // Both sides are lowercased in the default locale, so "ann" matches a session named
        // "JoAnna".
        String key = keyword.toLowerCase(Locale.getDefault());
        for (IMSession session : CacheManager.getInstance().queryAll()) {
            String name = session.getName();
            // Sessions without a name never match.
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
                SidType type = SidManager2.getInstance().getType(session.getSid());
                if (type == SidType.GROUPCHAT) {
                    TeamInfo team = UserHelper.get().getTeamInfoDao().queryBySid(session.getSid());
                    // When not picking, a group without TeamInfo is still listed, with a null tag.
                    if (team == null && picking) {
                        continue;
                    }
                    session.setTag(team);
                } else if (type == SidType.CONTACT) {
                    // The lookup by uid and appkey may find no user, and onCallBtnClick then
                    // passes null.
                    session.setTag(OrgDaoFactory.getUserDao(ConnectApplication.getInstance()).searchUserByUid(session.getUid(), session.getAppkey()));
                }
                // Sessions of any other type are listed without a new tag being set.
                found.add(session);
            }
        }
        return found;
    }

    @Override
    public void onItemClick(BaseSearchAdapter.ItemHolder holder, IMSession session) {
        V5ChatActivity.intent(requireContext())
                .sid(session.getSid())
                .name(session.getName())
                .uid(session.getUid())
                .appkey(session.getAppkey())
                .start();
    }

    @Override
    public void onItemSelect(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {
        // Single pick: hands the item straight to the host as its result.
        env().setResult(item);
    }

    @Override
    public void onCheckChange(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean checked) {
        if (checked) {
            env().addSelected(item);
        } else {
            env().removeSelected(item);
        }
    }

    @Override
    public void onCallBtnClick(SessionSearchAdapter.ItemHolder holderView, IMSession session) {
        // Any tag that is not an OrganizationUser, such as a group's TeamInfo, gives null.
        SearchEnv.call(this, session.getTag() instanceof OrganizationUser ? (OrganizationUser) session.getTag() : null);
    }
}
