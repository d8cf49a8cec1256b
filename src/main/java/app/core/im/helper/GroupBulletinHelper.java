package app.core.im.helper;

import android.content.Context;
import android.content.Intent;

import com.drarezo.session.activity.GroupNoticeActivity;

/**
 * The group notices (bulletins) of a group.
 */
public final class GroupBulletinHelper {
    private GroupBulletinHelper() {
    }

    /** Opens the notices of group sid for a member of the given role (owners and managers may post). */
    public static void show(Context context, String sid, String role) {
        context.startActivity(new Intent(context, GroupNoticeActivity.class)
                .putExtra(GroupNoticeActivity.EXTRA_SID, sid)
                .putExtra(GroupNoticeActivity.EXTRA_ROLE, role));
    }
}
