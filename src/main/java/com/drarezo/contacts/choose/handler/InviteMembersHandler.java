/*
 * Adds the picked users to an existing group. The group's current members are the chooser's
 * read-only picks, so handleResult sends only picks outside them, with their appkeys, to
 * TeamManager.addMembers on the io scheduler. The chooser finishes when that succeeds. A single
 * pick is added and confirmed at once with the Intent's extras.
 */
package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Action type 3: invites the picked users into the group of extra sid; the group's members come
 * in picked and stay picked.
 */
public class InviteMembersHandler extends SelectHandler {

    public InviteMembersHandler(ChooseEnv env) {
        super(env);
    }

    @Override
    public int requestCode() {
        return 3;
    }

    @Nullable
    @Override
    public String title() {
        return context().getString(R.string.p_session_group_setting_invite_new);
    }

    @Override
    public boolean supportFileTransfer() {
        return false;
    }

    @Override
    public void handleSingleSelect(SelectedItem item, Intent intent) {
        env().addSelected(item);
        handleResult(intent.getExtras());
    }

    @Override
    public void handleResult(@Nullable Bundle bundle) {
        String sid = bundle == null ? null : bundle.getString("sid");
        Set<SelectedItem> members = env().getOriginalSelectedItemSet();
        List<String> uids = new ArrayList<>();
        List<String> appkeys = new ArrayList<>();
        for (SelectedItem item : env().getSelectedItemSet()) {
            // members is null when the chooser opened with no picks; then every picked user counts
            // as new.
            if (item.isUser() && (members == null || !members.contains(item))) {
                uids.add(item.uniqueKey());
                appkeys.add(item.appkey());
            }
        }
        // With no group or nobody new there is nothing to send, and the chooser just closes; for
        // example, when only existing members are picked.
        if (sid == null || uids.isEmpty()) {
            context().finish();
            return;
        }
        Observable.fromCallable(() -> TeamManager.getInstance().addMembers(sid, uids.toArray(new String[0]), appkeys.toArray(new String[0])))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> context().finish(), e -> {
                    MLog.e(e);
                    ToastUtils.showShort(context(), R.string.p_session_group_network_error);
                });
    }

    @Override
    public boolean onlySelectUser() {
        return true;
    }
}
