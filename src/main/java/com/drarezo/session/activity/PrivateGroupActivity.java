package com.drarezo.session.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drarezo.im.api.MIMClient;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import app.group.listeners.PrivateTeamListener;

/**
 * A private group invitation's page: while it is open, the results of private team invitations
 * (PrivateTeamListener) are shown on it, the invited user's nick name first.
 */
public class PrivateGroupActivity extends McBaseActivity {
    private TextView result;

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_private_group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new TextView(this);
        setContentView(result);
        MIMClient.listener(new PrivateTeamListener(this)).lifecycle(getLifecycle()).register();
    }

    public void onTeamPrivateResult(String invitedID, String invitedNickName, String aamPanel) {
        runOnUiThread(() -> result.setText(getString(R.string.p_session_private_group_invited, invitedNickName, invitedID)));
    }
}
