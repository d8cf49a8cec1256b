/*
 * Presents a recent chat as a pick, branching on the session's tag. A TeamInfo tag makes it a
 * group keyed by team id, with the TeamInfo itself as avatar key and its app key. Any other tag,
 * or none, makes it a user keyed by the session uid, taking an app key only from an
 * OrganizationUser tag.
 */
package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.branoro.model.OrganizationUser;

/**
 * A recent chat as a pick: a group (the session's tag is its TeamInfo, keyed by the team id)
 * or a user (keyed by the session's uid; the tag, when set, is the OrganizationUser).
 */
public class SessionSelectedItem implements SelectedItem {
    private final IMSession session;

    public SessionSelectedItem(IMSession session) {
        this.session = session;
    }

    @Override
    public boolean isUser() {
        return !(session.getTag() instanceof TeamInfo);
    }

    @Nullable
    @Override
    public String appkey() {
        if (session.getTag() instanceof TeamInfo) {
            return ((TeamInfo) session.getTag()).getApp_key();
        }
        return session.getTag() instanceof OrganizationUser ? ((OrganizationUser) session.getTag()).getAppkey() : null;
    }

    @Override
    public Object avatarKey() {
        return session.getTag() instanceof TeamInfo ? session.getTag() : session.getUid();
    }

    @Override
    public String name() {
        return session.getName();
    }

    @Override
    public String sortId() {
        return session.getName();
    }

    @NonNull
    @Override
    public String uniqueKey() {
        return session.getTag() instanceof TeamInfo ? ((TeamInfo) session.getTag()).getTeam_id() : session.getUid();
    }

    @Override
    public int getGroupType() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Both sides must agree on being a user, so a group and a user sharing an id string stay
        // distinct, while a user session equals a user or member pick of the same uid.
        return o instanceof SelectedItem && ((SelectedItem) o).isUser() == isUser()
                && uniqueKey().equals(((SelectedItem) o).uniqueKey());
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }
}
