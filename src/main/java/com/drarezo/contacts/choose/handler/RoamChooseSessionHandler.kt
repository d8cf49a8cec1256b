/*
 * Picks one session, either a user or a group, for roaming messages. It returns the session to the
 * caller as a JSON string in the result intent and then finishes the activity.
 */
package com.drarezo.contacts.choose.handler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.im.api.model.TeamInfo
import com.branoro.connect.R
import org.json.JSONObject

class RoamChooseSessionHandler(env: ChooseEnv) : SelectHandler(env) {
    override fun requestCode(): Int {
        return 20
    }

    override fun title(): String? {
        return context().getString(R.string.p_contacts_roam_choose_session)
    }

    override fun showRecentGroup(): Boolean {
        return true
    }

    override fun onlySelectUser(): Boolean {
        return false
    }

    override fun supportFileTransfer(): Boolean {
        return true
    }

    override fun handleSingleSelect(item: SelectedItem, intent: Intent) {
        setResult(item)
    }

    fun setResult(item: SelectedItem) {
        val data = Intent()
        val uidAppkeyMap = JSONObject()
        uidAppkeyMap.put("uid", item.uniqueKey())
        uidAppkeyMap.put("appKey", item.appkey())
        uidAppkeyMap.put("name", item.name())
        // Items whose avatarKey is a TeamInfo count as groups: the team is serialised with Gson
        // under "avatar" and isUser is false. Any other item is reported as a user, with no avatar
        // field. For example, a group returns uid, appKey, name, avatar and isUser=false.
        if (item.avatarKey() != null && item.avatarKey() is TeamInfo) {
            val team: TeamInfo = item.avatarKey() as TeamInfo
            val json = Gson().toJson(team)
            uidAppkeyMap.put("avatar", json)
            uidAppkeyMap.put("isUser", false)
        } else {
            uidAppkeyMap.put("isUser", true)
        }
        // The JSON is passed as text under "uidAppkeyMapJson", so the caller has to parse it back.
        data.putExtra("uidAppkeyMapJson", uidAppkeyMap.toString())
        context().setResult(Activity.RESULT_OK, data)
        context().finish()
    }


    override fun handleResult( bundle: Bundle?) {
    }
}
