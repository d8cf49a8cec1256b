package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One thing a chooser can pick: a user, a department or a group. Items are kept in sets, by
 * uniqueKey (a user's uid, a department's id, a group's id).
 */
public interface SelectedItem {
    boolean isUser();

    @Nullable
    String appkey();

    /**
     * What the avatar is loaded from: a user's uid, or a group's TeamInfo.
     */
    Object avatarKey();

    String name();

    /**
     * What lists of picks sort by.
     */
    String sortId();

    @NonNull
    String uniqueKey();

    /**
     * 0 for users and departments; a group's type otherwise.
     */
    int getGroupType();
}
