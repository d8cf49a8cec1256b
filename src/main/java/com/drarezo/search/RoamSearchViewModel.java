package com.drarezo.search;

import android.text.TextUtils;

import com.drarezo.search.bean.RoamFilterBean;
import com.branoro.ConnectApplication;
import com.branoro.connect.R;

import java.util.List;

/**
 * The filter state of the global message search (RoamSearchActivity): the chips and rules of
 * RoamSearchGroupViewModel plus a session chip, since this search is not tied to one chat.
 */
public class RoamSearchViewModel extends RoamSearchGroupViewModel {

    /**
     * The default chips for the action (1 local, 2 roam): the local/roam chip first (when the user
     * may search the roaming history), then session (showing name when a session is given),
     * sender and date.
     */
    public List<RoamFilterBean> getDefaultFilterList(int action, String name) {
        List<RoamFilterBean> list = getDefaultFilterList(action);
        RoamFilterBean session = new RoamFilterBean();
        session.setFilterType(RoamFilterBean.NORMAL_TYPE);
        session.setKey("session_key");
        session.setName(ConnectApplication.getInstance().getResources().getString(R.string.p_search_filter_session));
        if (!TextUtils.isEmpty(filterSessionId)) {
            session.setValue(name);
        }
        int at = !list.isEmpty() && "local_roam_key".equals(list.get(0).getKey()) ? 1 : 0;
        list.add(at, session);
        return list;
    }

    /**
     * Clears the session, sender and date filters (the keyword and the local/roam choice stay) and
     * gives the chips for that state.
     */
    public List<RoamFilterBean> reset() {
        filterSessionId = "";
        return getDefaultFilterList(isFilterRoam ? 2 : 1, null);
    }
}
