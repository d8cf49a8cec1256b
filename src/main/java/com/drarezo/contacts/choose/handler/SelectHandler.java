package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.fragment.OrganizationFragment;

/**
 * What a chooser does for one action type (requestCode): its title, what may be picked, the
 * first list it shows, and what becomes of a single pick (handleSingleSelect) or of the picks
 * confirmed together (handleResult).
 */
public abstract class SelectHandler {
    private final ChooseEnv env;

    public SelectHandler(ChooseEnv env) {
        this.env = env;
    }

    public abstract int requestCode();

    @Nullable
    public abstract String title();

    public abstract boolean supportFileTransfer();

    public abstract void handleSingleSelect(SelectedItem item, Intent intent);

    /**
     * The picks were confirmed; bundle is the chooser's extras.
     */
    public abstract void handleResult(@Nullable Bundle bundle);

    public abstract boolean onlySelectUser();

    public boolean showRecentGroup() {
        return false;
    }

    /**
     * The list the chooser opens with: by default the organisation, picking users.
     */
    public McChooseFragment getIndexFragment(Bundle bundle) {
        return OrganizationFragment.newInstance(env.isMultiple() ? OrganizationFragment.MODE_SELECT_USER
                : OrganizationFragment.MODE_SELECT_SINGLE_USER);
    }

    /**
     * A list of the chooser failed to load; the list has told the user already.
     */
    public void onError(Throwable t) {
    }

    public ChooseEnv env() {
        return env;
    }

    public FragmentActivity context() {
        return env.context();
    }
}
