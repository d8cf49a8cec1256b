/*
 * Shows a group's name, id and member count, and lets the owner or a manager rename the group.
 * onCreate shows the name from the intent at once. load then fetches the team and overwrites all
 * three fields. A team listener reloads when this group's information changes. rename sends a
 * TeamInfo carrying only the id and the new name, then shows the name that comes back.
 */
package com.drarezo.session.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import android.text.TextUtils;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A group's information (GroupSettingActivity's extras sid and name, and the signed-in "member"):
 * its name, id and member count; the owner and managers rename it.
 */
public class GroupInfoActivity extends McBaseActivity {
    /**
     * Read once from the intent. load, the listener's check and rename all use it.
     */
    private String sid;
    private TextView nameView;

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_setting_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_info);
        sid = getIntent().getStringExtra(GroupSettingActivity.EXTRA_SID);
        Member member = (Member) getIntent().getSerializableExtra("member");
        nameView = findViewById(R.id.group_info_name);
        nameView.setText(getIntent().getStringExtra(GroupSettingActivity.EXTRA_NAME));
        // The "member" extra alone decides whether the name can be tapped. If the extra is
        // missing, nobody can start a rename from this screen.
        if (member != null && (member.isOwner() || member.isManager())) {
            nameView.setOnClickListener(v -> editName());
        }
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo teamInfo) {
                // The listener hears about changes to every group, so only a change to this sid
                // triggers a reload. The reload is posted to the main thread whichever thread the
                // callback arrives on.
                if (teamInfo != null && TextUtils.equals(sid, teamInfo.getTeam_id())) {
                    runOnUiThread(GroupInfoActivity.this::load);
                }
            }
        }).lifecycle(getLifecycle()).register();
        // This is the first fetch. Until it returns, the screen shows only the name passed in the
        // intent.
        load();
    }

    private void load() {
        // If the fetch fails, or the callable returns null, the error is logged and the fields
        // keep what they showed before.
        Observable.fromCallable(() -> TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL_REMOTE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(team -> {
                    nameView.setText(team.getName());
                    ((TextView) findViewById(R.id.group_info_id)).setText(getString(R.string.p_session_group_setting_id, team.getTeam_id()));
                    ((TextView) findViewById(R.id.group_info_members)).setText(getString(R.string.p_session_group_setting_member_num, team.getMember_num()));
                }, MLog::e);
    }

    private void editName() {
        EditText input = new EditText(this);
        // The dialog opens with the name currently on screen, which may still be the one from the
        // intent.
        input.setText(nameView.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.p_session_group_info_rename)
                .setView(input)
                .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> rename(input.getText().toString().trim()))
                .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .show();
    }

    private void rename(String name) {
        // The input is trimmed before it arrives here. Whitespace such as "  " becomes "" and is
        // dropped without a request.
        if (name.isEmpty()) {
            return;
        }
        TeamInfo change = new TeamInfo();
        change.setTeam_id(sid);
        change.setName(name);
        // On success the screen shows the name the server returned. On any error a network-error
        // toast appears and the old name stays.
        Observable.fromCallable(() -> TeamManager.getInstance().updateTeam(change))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(team -> nameView.setText(team.getName()),
                        e -> ToastUtils.showShort(getContext(), R.string.p_session_group_network_error));
    }
}
