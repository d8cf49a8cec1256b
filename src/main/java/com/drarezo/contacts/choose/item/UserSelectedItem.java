/*
 * Presents an organisation user as a pick keyed by uid, falling back to the uid wherever its cn or
 * py is empty.
 */
package com.drarezo.contacts.choose.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

/**
 * An organisation user as a pick, keyed by uid.
 */
public class UserSelectedItem implements SelectedItem {
    private final OrganizationUser user;

    public UserSelectedItem(OrganizationUser user) {
        this.user = user;
    }

    /**
     * A pick of the user with this account (uid) and app key, when nothing more is known of them.
     */
    public static UserSelectedItem compact(String account, String appkey) {
        // Only uid and app key are set, so the pick is identified by account while name and sortId
        // fall back to the uid if cn and py stay empty.
        OrganizationUser user = new OrganizationUser();
        user.setUid(account);
        user.setAppkey(appkey);
        return new UserSelectedItem(user);
    }

    @Override
    public boolean isUser() {
        return true;
    }

    @Nullable
    @Override
    public String appkey() {
        return user.getAppkey();
    }

    @Override
    public Object avatarKey() {
        return user.getUid();
    }

    @Override
    public String name() {
        // getShowName is used only when cn is non-empty.
        return TextUtils.isEmpty(user.getCn()) ? user.getUid() : OrgUtils.getShowName(user);
    }

    @Override
    public String sortId() {
        return TextUtils.isEmpty(user.getPy()) ? user.getUid() : user.getPy();
    }

    @NonNull
    @Override
    public String uniqueKey() {
        return user.getUid();
    }

    @Override
    public int getGroupType() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any user pick with the same uid, member and session picks included, keeping
        // hashCode on the same key.
        return o instanceof SelectedItem && ((SelectedItem) o).isUser()
                && uniqueKey().equals(((SelectedItem) o).uniqueKey());
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }
}
