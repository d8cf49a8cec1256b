/*
 * Hosts a GroupFragment in R.id.group_layout and adds an options menu whose more item hands that
 * fragment to SessionShortCutView.clickGroupChat. Whether the item shows depends on the launching
 * intent's isShowMore extra, read in onCreate, together with the user's group access. A team
 * listener registered against the activity lifecycle opens the chat of a newly created team.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.fragment.GroupFragment;
import com.drarezo.session.widget.sessionshortcut.SessionShortCutView;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;

public class GroupActivity extends McBaseActivity {
    /**
     * Defaults to true and is overwritten from the intent's isShowMore extra in onCreate, which
     * runs before onCreateOptionsMenu reads it.
     */
    public boolean isShowMore = true;

    @Override
    public int getActionBarTitle() {
        return R.string.group_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        ButterKnife.bind(this);
        isShowMore = getIntent().getBooleanExtra("isShowMore",true);
        afterViews();
    }

    private void afterViews() {
        disableToolbarElevation();
        GroupFragment groupFragment = GroupFragment.newInstance();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), groupFragment, R.id.group_layout);
        MIMClient.registerListener(getLifecycle(), new TeamListener() {
            @Override
            public void created(TeamInfo teamInfo) {
                // Opens the chat only when isResumedState() is false and the team is non-null; the
                // team id is passed as both uid and sid.
                if (!isResumedState() && teamInfo != null) {
                    V5ChatActivity.intent(GroupActivity.this)
                            .uid(teamInfo.getTeam_id())
                            .name(teamInfo.getName())
                            .sid(teamInfo.getTeam_id())
                            .rollback(1)
                            .appkey(teamInfo.getApp_key()).start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_and_discussion, menu);
        MenuItem more = menu.findItem(com.branoro.wrap.R.id.action_more);
        // Both conditions must hold, e.g. a launch with isShowMore=false hides the item even for a
        // user with group access.
        more.setVisible(isShowMore && UserAppAccess.hasGroupAccess());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.branoro.wrap.R.id.action_more:
                // Looks up the GroupFragment in the support fragment manager by its class name and
                // passes whatever comes back to clickGroupChat.
                SessionShortCutView.clickGroupChat(FragmentUtil.getFragment(getSupportFragmentManager(), GroupFragment.class.getName()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
