/*
 * Presents one group member as a user pick, keyed by account and optionally backed by an
 * organisation user for its display name. Lists set alphaIndex on each pick before sorting.
 * compareTo orders by sortId ignoring case, and equality is shared with other user picks by key.
 */
package com.drarezo.contacts.choose.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.Member;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

/**
 * A group member as a pick: the member, and the organisation user behind it when known. Member
 * lists sort by alphaIndex (the letter index they show).
 */
public class MemberSelectedItem implements SelectedItem, Comparable<MemberSelectedItem> {
    private final Member member;
    @Nullable
    private final OrganizationUser user;
    /**
     * Starts empty, so until setAlphaIndex is called sortId falls back to the account.
     */
    private String alphaIndex = "";

    public MemberSelectedItem(Member member, @Nullable OrganizationUser user) {
        this.member = member;
        this.user = user;
    }

    public Member getMember() {
        return member;
    }

    @Nullable
    public OrganizationUser getUser() {
        return user;
    }

    public String getAlphaIndex() {
        return alphaIndex;
    }

    public void setAlphaIndex(String alphaIndex) {
        this.alphaIndex = alphaIndex;
    }

    @Override
    public boolean isUser() {
        return true;
    }

    @Nullable
    @Override
    public String appkey() {
        return member.getAccountApp();
    }

    @Override
    public String avatarKey() {
        return member.getAccount();
    }

    /**
     * The user's name when known, else the member's name in the group, else the account.
     */
    @Override
    public String name() {
        // Known means a non-empty cn; a user without one falls through to the group nick.
        if (user != null && !TextUtils.isEmpty(user.getCn())) {
            return OrgUtils.getShowName(user);
        }
        return TextUtils.isEmpty(member.nick_in_team) ? member.getAccount() : member.nick_in_team;
    }

    @Override
    public String sortId() {
        return TextUtils.isEmpty(alphaIndex) ? member.getAccount() : alphaIndex;
    }

    @NonNull
    @Override
    public String uniqueKey() {
        return member.getAccount();
    }

    @Override
    public int getGroupType() {
        return 0;
    }

    @Override
    public int compareTo(MemberSelectedItem o) {
        // Case is ignored, so sort ids "b" and "A" order as A then b.
        return sortId().compareToIgnoreCase(o.sortId());
    }

    @Override
    public boolean equals(Object o) {
        // Any user pick with the same key matches, so a member and a UserSelectedItem for one
        // account count as one entry in a set; hashCode uses the same key.
        return o instanceof SelectedItem && ((SelectedItem) o).isUser()
                && uniqueKey().equals(((SelectedItem) o).uniqueKey());
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }
}
