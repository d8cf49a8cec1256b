/*
 * Team-session list screen that, once its view exists, registers two IM listeners bound to its
 * lifecycle. When team data finishes loading, or a team's info changes, the shared cache is told
 * to notify its observers so the list redraws. A name change is first written into the session
 * bean by team id.
 */
package com.drarezo.session.fragment

import android.os.Bundle
import android.view.View
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.TeamLoadedListener
import com.drarezo.im.api.listener.TeamListener
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.session.bean.V5SessionBean
import app.core.im.data.manager.CacheManager

class V5SessionTeamFragment : V5SessionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MIMClient.listener(object : TeamLoadedListener {
            override fun success(list: List<TeamInfo>?) {
                CacheManager.getInstance().notifyChanged()
            }
        })
                .lifecycle(viewLifecycleOwner.lifecycle)
                .register()
        MIMClient.listener(object : TeamListener {


            override fun infoChange(teamInfo: TeamInfo?) {
                // A null info is ignored, so nothing is renamed or refreshed.
                if (teamInfo != null) {
                    V5SessionBean.getInstance().updateSessionNameBySid(teamInfo.team_id, teamInfo.name)
                    CacheManager.getInstance().notifyChanged()
                }
            }

        })
                .lifecycle(viewLifecycleOwner.lifecycle)
                .register()


    }

    /**
     * Returns the fixed value 1 to the base fragment, which decides how it is used.
     */
    override fun getAidType(): Int {
        return 1
    }
}
