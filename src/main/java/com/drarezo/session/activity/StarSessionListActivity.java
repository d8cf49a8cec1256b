/*
 * Hosts V5SessionFragment's session list narrowed to starred groups. The activity only places
 * StarSessionFragment in R.id.main; the fragment hides the header adapter, reserves no header rows
 * and hides the header again after multiDone. Its filter builds a set of group ids from
 * TeamManager's local category list and keeps only shown sessions whose group id is in that set.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.fragment.V5SessionFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.im.sdk.manager.TeamManager;

/**
 * The sessions of the user's starred groups (TeamManager's category list), opened from the session
 * list's header.
 */
public class StarSessionListActivity extends McBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_server_no_list);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), new StarSessionFragment(), R.id.main);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_star_session;
    }

    public static class StarSessionFragment extends V5SessionFragment {
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getHeaderAdapter().setVisible(false);
            // Header count 0 so the adapter keeps no positions for header rows.
            getAdapter().setHeaderCount(0);
        }

        @Override
        public void multiDone() {
            super.multiDone();
            // Hidden once more after super.multiDone has run.
            getHeaderAdapter().setVisible(false);
        }

        @Override
        protected List<IMSession> filter(List<IMSession> all) {
            Set<String> starred = new HashSet<>();
            for (TeamInfo team : TeamManager.getInstance().getLocalCategoryGroupList()) {
                starred.add(team.getTeam_id());
            }
            List<IMSession> shown = new ArrayList<>();
            for (IMSession session : all) {
                if (session.isShown() && session.getGroupId() != null && starred.contains(session.getGroupId())) {
                    shown.add(session);
                }
            }
            return shown;
        }
    }
}
