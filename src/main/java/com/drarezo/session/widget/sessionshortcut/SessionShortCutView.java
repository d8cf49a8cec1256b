package com.drarezo.session.widget.sessionshortcut;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.model.GroupTypeInfo;
import com.drarezo.session.activity.GroupTypeActivity;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.util.BuildConfigHelper;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;

/**
 * The session shortcuts' actions.
 */
public final class SessionShortCutView {
    private SessionShortCutView() {
    }

    /**
     * Starts a new group chat from the fragment's screen: with group types on (and more than the
     * common one), the user picks a type first; else the member chooser opens at once, for a
     * common group of at least two members.
     */
    public static void clickGroupChat(Fragment fragment) {
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (BuildConfigHelper.fGroupType() && !GroupMarkHelper.onlyCommonGroup()) {
            GroupTypeActivity.start(activity, UserAppAccess.hasGroupWithDepartAccess());
            return;
        }
        Intent intent = ChooseActivity.intent(activity).actionType(4).supportCustomerTitle(true)
                .minSelectedCount(2).forceMulti(true).get();
        GroupTypeInfo common = GroupMarkHelper.commonGroupTypeInfo();
        if (common != null) {
            intent.putExtra("group_title", activity.getString(R.string.p_session_group_type_create_text, common.getName()));
            intent.putExtra("group_business_type", common.getType());
            intent.putExtra("group_type_id", common.getId());
        }
        activity.startActivity(intent);
    }
}
