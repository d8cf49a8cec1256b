/*
 * Picks a single user as the sender for roaming messages and hands the result back to the calling
 * activity. getIndexFragment uses the bundle to choose the first screen: a single-chat chooser, a
 * group member list when a group sid is given, or the default otherwise. A pick returns the uid
 * and its chat sid with RESULT_OK and finishes the activity.
 */
package com.drarezo.contacts.choose.handler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import app.core.chat.session.sid.SidManager2
import com.drarezo.contacts.adapter.OnItemClickListener
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.choose.ChooseSingleChatFragment
import com.drarezo.contacts.choose.GroupMemberFragment
import com.drarezo.contacts.choose.McChooseFragment
import com.drarezo.contacts.choose.item.MemberSelectedItem
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.muc.api.MucSdk
import com.branoro.connect.R

class RoamChoosePersonHandler(env: ChooseEnv) : SelectHandler(env) {
    override fun requestCode(): Int {
        return 21
    }

    override fun title(): String? {
        return context().getString(R.string.p_contacts_roam_choose_sender)
    }

    override fun supportFileTransfer(): Boolean {
        return false
    }

    override fun handleSingleSelect(item: SelectedItem, intent: Intent) {
        setResult(item)
    }

    override fun handleResult(bundle: Bundle?) {
    }

    override fun onlySelectUser(): Boolean {
        return true
    }

    override fun getIndexFragment(bundle: Bundle): McChooseFragment {
        val groupSid = bundle.getString("sid")
        val hasGroupAssistant = bundle.getBoolean("hasGroupAssistant",false)
        val isSingleChat = bundle.getBoolean("isSingleChat",false)

        // isSingleChat is checked first, so it wins even when a group sid is also present.
        if (isSingleChat){
            return ChooseSingleChatFragment()
        }
        if (!TextUtils.isEmpty(groupSid)) {
            val groupMemberFragment = GroupMemberFragment.newInstance(groupSid!!,hasGroupAssistant)
            // Member taps go straight to env().setResult rather than to this handler's setResult.
            groupMemberFragment.setOnMemberItemClickListener(object : OnItemClickListener<MemberSelectedItem> {
                override fun onItemClick(viewHolder: RecyclerView.ViewHolder, item: MemberSelectedItem) {
                    env().setResult(item)
                }
            })
            return groupMemberFragment
        }
        return super.getIndexFragment(bundle)
    }

    fun setResult(item: SelectedItem) {
        // The sid is looked up for the current user and the picked key, and both go back in the
        // result intent under "uid" and "sid".
        val sid = SidManager2.getInstance().getChatSid(MucSdk.uid(), item.uniqueKey())
        val data = Intent()
        data.putExtra("uid", item.uniqueKey())
        data.putExtra("sid", sid)
        context().setResult(Activity.RESULT_OK, data)
        context().finish()
    }
}
