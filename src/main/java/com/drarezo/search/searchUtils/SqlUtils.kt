/*
 * Looks up team info by session id. The team DAO is fetched from the user helper on the first call
 * and cached for later calls.
 */
package com.drarezo.search.searchUtils

import com.drarezo.im.api.model.TeamInfo

import app.core.sdk.internal.manager.ImLogger
import app.core.sdk.user.UserHelper
import app.core.im.user.dao.TeamInfoDao

import java.sql.SQLException

object SqlUtils {

    var teamInfoDao: TeamInfoDao? = null

    /**
     * An SQLException is logged and turned into a null result. Other exceptions propagate. Null is
     * also returned when no team matches.
     */
    fun getTeamInfoBySid(sid: String): TeamInfo? {
        return try {
            if (teamInfoDao == null) {
                teamInfoDao = UserHelper.get().getTeamInfoDao()
            }
            teamInfoDao?.queryBySid(sid)
        } catch (e: SQLException) {
            ImLogger.getInstance().e("TeamInfo createOrUpdate error:" + e.message)
            null
        }
    }
}
