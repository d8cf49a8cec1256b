/*
 * Offers four rows for managing a group. Three of them open GroupMemberActivity in different modes
 * with the group's sid; the fourth shows the current join mode and opens a chooser. onCreate
 * fetches the user's own member record to hide the manager and transfer rows from anyone who is
 * not the owner. It also loads the team to fill in the join-mode label. Choosing a mode sends an
 * update and reloads that label.
 */
package com.drarezo.session.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Managing a group (extra sid), for its owner and managers: how others join (join mode), and the
 * member list in its management modes: removing members, and for the owner setting managers and
 * handing the group over.
 */
public class GroupManageActivity extends McBaseActivity {
    /**
     * These are the server's values, in the same order as the string array
     * p_session_group_join_modes. The chooser's index and the label lookup both rely on position i
     * of the array naming JOIN_MODES[i].
     */
    private static final String[] JOIN_MODES = {"noVerify", "needVerify", "rejectAll"};
    private String sid;

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_setting_manage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_manage);
        sid = getIntent().getStringExtra(GroupSettingActivity.EXTRA_SID);
        // The three member rows share one launcher and differ only in the mode they pass.
        findViewById(R.id.group_manage_remove).setOnClickListener(v -> members(GroupMemberActivity.MODE_GROUP_SETTING_MANAGER));
        findViewById(R.id.group_manage_managers).setOnClickListener(v -> members(GroupMemberActivity.MODE_GROUP_MANAGER));
        findViewById(R.id.group_manage_transfer).setOnClickListener(v -> members(GroupMemberActivity.MODE_TRANSFER));
        findViewById(R.id.group_manage_join_mode).setOnClickListener(v -> chooseJoinMode());
        // Until this record arrives, and if its fetch fails, the manager and transfer rows keep
        // the visibility the layout gives them.
        Observable.fromCallable(() -> TeamManager.getInstance().getMember(sid, MIMClient.getUsername(), MIMClient.getAppKey(), DataFetchType.LOCAL_REMOTE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::showFor, MLog::e);
        showJoinMode();
    }

    private void showFor(Member me) {
        // A manager who is not the owner is left with only the remove and join-mode rows.
        int owner = me.isOwner() ? android.view.View.VISIBLE : android.view.View.GONE;
        findViewById(R.id.group_manage_managers).setVisibility(owner);
        findViewById(R.id.group_manage_transfer).setVisibility(owner);
    }

    private void members(int mode) {
        startActivity(new Intent(this, GroupMemberActivity.class)
                .putExtra(GroupMemberActivity.EXTRA_ENTER_MODE, mode)
                .putExtra(GroupSettingActivity.EXTRA_SID, sid));
    }

    private void showJoinMode() {
        // A join mode that is unknown or null gives indexOf -1, and Math.max raises that to 0, so
        // the first name is shown. "needVerify" gives index 1 and shows the second name.
        Observable.fromCallable(() -> TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL_REMOTE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(team -> ((TextView) findViewById(R.id.group_manage_join_mode)).setText(
                        getString(R.string.p_session_group_manage_join_mode, joinModeNames()[Math.max(0, java.util.Arrays.asList(JOIN_MODES).indexOf(team.getJoin_mode()))])), MLog::e);
    }

    private String[] joinModeNames() {
        return getResources().getStringArray(R.array.p_session_group_join_modes);
    }

    private void chooseJoinMode() {
        new AlertDialog.Builder(this)
                .setItems(joinModeNames(), (dialog, which) -> {
                    TeamInfo change = new TeamInfo();
                    change.setTeam_id(sid);
                    // The change carries only the team id and the new join mode.
                    change.join_mode = JOIN_MODES[which];
                    // On success the label is reloaded through getTeam rather than taken from the
                    // returned team. On error a toast appears and the label stays as it was.
                    Observable.fromCallable(() -> TeamManager.getInstance().updateTeam(change))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(team -> showJoinMode(), e -> ToastUtils.showShort(getContext(), R.string.p_session_group_network_error));
                })
                .show();
    }
}
