/*
 * Creates a group from the chooser's picks. A single pick is only added, and it switches the
 * chooser to multiple choice. Confirming collects the picked users' uids and appkeys, creates the
 * team on the io scheduler and opens its chat. A group type goes into the team's client custom
 * JSON only when the extras group_type_id and group_business_type are both set.
 */
package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Action type 4: creates a group of the signed-in user and the picked users, of the group type
 * in extras group_business_type and group_type_id (a common group without them), and opens its
 * chat.
 */
public class CreateGroupHandler extends SelectHandler {

    public CreateGroupHandler(ChooseEnv env) {
        super(env);
    }

    @Override
    public int requestCode() {
        return 4;
    }

    @Nullable
    @Override
    public String title() {
        return context().getString(R.string.p_session_group_create);
    }

    @Override
    public boolean supportFileTransfer() {
        return false;
    }

    @Override
    public void handleSingleSelect(SelectedItem item, Intent intent) {
        // A single pick doesn't create a group; it becomes the first of several picks.
        env().addSelected(item);
        env().forceMultiple();
    }

    @Override
    public void handleResult(@Nullable Bundle bundle) {
        List<String> uids = new ArrayList<>();
        List<String> appkeys = new ArrayList<>();
        for (SelectedItem item : env().getSelectedItemSet()) {
            // Non-user picks are skipped; uids and appkeys stay parallel lists, index by index.
            if (item.isUser()) {
                uids.add(item.uniqueKey());
                appkeys.add(item.appkey());
            }
        }
        String typeId = bundle == null ? null : bundle.getString("group_type_id");
        String custom = null;
        // A non-empty typeId means bundle is non-null here. With group_type_id "7" and business
        // type 2, custom is {"group_type_id":"7"}; with business type 0, custom stays null.
        if (!TextUtils.isEmpty(typeId) && bundle.getInt("group_business_type", 0) != 0) {
            JsonObject type = new JsonObject();
            type.addProperty("group_type_id", typeId);
            custom = type.toString();
        }
        // Copied into a final local because the lambda can only capture effectively final
        // variables.
        String clientCustom = custom;
        Observable.fromCallable(() -> TeamManager.getInstance().create(null, uids.toArray(new String[0]), appkeys.toArray(new String[0]), clientCustom))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(team -> {
                    V5ChatActivity.intent(context())
                            .sid(team.getTeam_id())
                            .uid(team.getTeam_id())
                            .name(team.getName())
                            .appkey(team.getApp_key())
                            .start();
                    // The chooser closes only once the chat is open; on failure it stays open with
                    // a toast.
                    context().finish();
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(context(), R.string.p_session_group_network_error);
                });
    }

    @Override
    public boolean onlySelectUser() {
        return true;
    }
}
