/*
 * Keeps one group member observable. The constructor registers team listeners bound to the owner's
 * lifecycle, onActive makes the first fetch, and every fetch runs on an IO thread and posts the
 * member it finds.
 */
package com.drarezo.im.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.schedulers.Schedulers;

/**
 * One member of a group (uid of app appKey in groupId), loaded when first observed and again
 * whenever the group's managers, owner or members change while the owner's lifecycle lasts. A
 * user who is not in the group is never posted.
 */
public class GroupMemberLiveData extends LiveData<Member> {
    private final String groupId;
    private final String uid;
    private final String appKey;

    public GroupMemberLiveData(LifecycleOwner owner, String groupId, String uid, String appKey) {
        this.groupId = groupId;
        this.uid = uid;
        this.appKey = appKey;
        // Member additions and removals for any team arrive here, and reloadIf narrows them to
        // this groupId. Both registrations end with the owner's lifecycle, not with this
        // LiveData's observers.
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String teamId, String operator, String[] uids, String[] accountState, String[] accountApp) {
                reloadIf(teamId);
            }

            @Override
            public void remove(String teamId, String operator, String[] uids, String[] accountState, String[] accountApp) {
                reloadIf(teamId);
            }
        }).lifecycle(owner.getLifecycle()).register();
        MIMClient.listener(new TeamListener() {
            @Override
            public void creatorChange(String oldCreator, String newCreator, String teamId) {
                reloadIf(teamId);
            }
        }).lifecycle(owner.getLifecycle()).register();
    }

    @Override
    protected void onActive() {
        // Fetches only while no value is held, so becoming active again does not refetch; later
        // updates come from the listeners.
        if (getValue() == null) {
            load();
        }
    }

    private void reloadIf(String teamId) {
        if (groupId.equals(teamId)) {
            load();
        }
    }

    private void load() {
        // Runs off the main thread, which is why postValue is used. Exceptions are logged and
        // leave the current value unchanged.
        Schedulers.io().scheduleDirect(() -> {
            try {
                Member member = TeamManager.getInstance().getMember(groupId, uid, appKey, DataFetchType.LOCAL_REMOTE);
                // A null result posts nothing, so observers keep the previous value.
                if (member != null) {
                    postValue(member);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }
}
