/*
 * Shows a group's assistants in a two-column grid and keeps it current from three sources: the
 * list passed in the intent, the user's own member record in the group, and a server fetch through
 * MrmSdk. Every change of data or role goes through show(), which builds a fresh
 * GroupAssistantAdapter from the current assistants and ownerOrManager flag. The flag starts false
 * and is set once GroupMemberLiveData reports the member record. Two EventBus events either reload
 * the list or close the screen.
 */
package com.drarezo.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.model.GroupMemberLiveData;
import com.drarezo.mrm.api.MrmSdk;
import com.drarezo.mrm.api.model.GroupAssistantInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.adapter.GroupAssistantAdapter;
import com.drarezo.session.events.GroupAssistantFinishEvent;
import com.drarezo.session.events.GroupAssistantRefreshEvent;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A group's assistants (started by GroupSettingActivity with extras assistant, the list it has,
 * and groupId): a tap opens one; the owner and managers also get an add cell, which lists the
 * assistants they may add (GroupAssistantManagerActivity).
 */
public class GroupAssistantActivity extends McBaseActivity {
    private String groupId;
    private RecyclerView list;
    /**
     * Starts empty and is replaced, never changed in place, by the intent's list or a server
     * result.
     */
    private List<GroupAssistantInfo> assistants = new ArrayList<>();
    /**
     * False until GroupMemberLiveData emits, so the first show() builds its adapter without owner
     * or manager rights.
     */
    private boolean ownerOrManager;

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_setting_assistant;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        setContentView(list);
        groupId = getIntent().getStringExtra("groupId");
        // Without the extra the empty list stays and the grid shows nothing until load() returns.
        if (getIntent().getSerializableExtra("assistant") != null) {
            assistants = (List<GroupAssistantInfo>) getIntent().getSerializableExtra("assistant");
        }
        show();
        // Each emission recomputes the flag from isOwner or isManager and redraws the grid.
        new GroupMemberLiveData(this, groupId, MucSdk.uid(), MucSdk.appKey()).observe(this, (Member member) -> {
            ownerOrManager = member.isOwner() || member.isManager();
            show();
        });
        load();
    }

    private void show() {
        // A new adapter on every call, since the role flag is given only at construction.
        GroupAssistantAdapter adapter = new GroupAssistantAdapter(ownerOrManager);
        adapter.setData(assistants);
        adapter.setOnActionClickListener(new GroupAssistantAdapter.OnActionClickListener() {
            @Override
            public void onAddClick(@NonNull View view, @NonNull GroupAssistantAdapter.ViewHolder holder) {
                startActivity(new Intent(getContext(), GroupAssistantManagerActivity.class).putExtra("groupId", groupId));
            }

            @Override
            public void onViewClick(@NonNull View view, @NonNull GroupAssistantAdapter.ViewHolder holder, @NonNull GroupAssistantInfo item) {
                Context context = getContext();
                // A null name is passed as an empty string; the role flag goes along as it stands
                // at the time of the tap.
                GroupAssistantDetailActivity.Companion.startGroupAssistantDetailActivity(context, item.getId(), groupId,
                        item.getName() == null ? "" : item.getName(), ownerOrManager);
            }
        });
        list.setAdapter(adapter);
    }

    private void load() {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // show() may touch the view.
        MrmSdk.getInstanceLazy().getRestClient(this).getByGroupId(groupId, MucSdk.appKey())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<List<GroupAssistantInfo>>>(this) {
                    @Override
                    public void onSuccess(Result<List<GroupAssistantInfo>> result) {
                        // Null data clears the grid rather than keeping the previous list.
                        assistants = result.getData() == null ? new ArrayList<>() : result.getData();
                        show();
                    }

                    // Failure is ignored here, so the grid keeps whatever it showed before.
                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * Reloads from the server when GroupAssistantRefreshEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupAssistantRefreshEvent event) {
        load();
    }

    /** An assistant was added: the group's screens close. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupAssistantFinishEvent event) {
        finish();
    }
}
