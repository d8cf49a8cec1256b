/*
 * Configures a contact chooser in which only a single user can be picked, then returns that user's
 * uid and chat sid to the calling activity. getIndexFragment reads flags from the launch bundle to
 * choose the first screen: a single-chat list, a member list for one group sid, or the superclass
 * default. A pick from the group member list is passed to env().setResult, while other single
 * picks go through handleSingleSelect into setResult, which closes the chooser activity.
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
import com.drarezo.util.StringUtils
import com.branoro.connect.R

class RoamSelectMemberHandler(env: ChooseEnv) : SelectHandler(env) {

    /**
     * Looked up once, at construction, from a string resource found by name through the chooser's
     * context, so it can be null.
     */
    @JvmField
    var mAssistantAppkey: String? = StringUtils.getStringByName(env.context(),
            "group_assistant_app_key")

    override fun handleResult(bundle: Bundle?) {
    }

    override fun onlySelectUser(): Boolean {
        return true
    }

    override fun supportFileTransfer(): Boolean {
        return false
    }

    override fun requestCode(): Int {
        return 22
    }

    override fun title(): String? {
        return context().getString(R.string.p_contacts_roam_choose_sender)
    }

    /**
     * isSingleChat is checked first, so a bundle that has both isSingleChat true and a sid still
     * opens the single-chat list.
     */
    override fun getIndexFragment(bundle: Bundle): McChooseFragment? {
        val sid = bundle.getString("sid")
        val hasGroupAssistant = bundle.getBoolean("hasGroupAssistant", false)
        if (bundle.getBoolean("isSingleChat", false)){
            return ChooseSingleChatFragment()
        } else if (!TextUtils.isEmpty(sid)) {
            // sid!! cannot throw here, because TextUtils.isEmpty has already rejected both null
            // and an empty string.
            val memberFragment = GroupMemberFragment.newInstance(sid!!, hasGroupAssistant)
            memberFragment.setOnMemberItemClickListener(object : OnItemClickListener<MemberSelectedItem> {
                override fun onItemClick(itemHolder: RecyclerView.ViewHolder, item: MemberSelectedItem) {
                    // Member clicks in this list go to env's setResult, not to this handler's
                    // handleSingleSelect.
                    env().setResult(item)
                }
            })
            return memberFragment
        }

        return super.getIndexFragment(bundle)
    }

    override fun handleSingleSelect(item: SelectedItem, intent: Intent) {
        setResult(item)
    }

    /**
     * The result holds the picked key under "uid" and, under "sid", the chat session id between
     * the current MucSdk user and that key. RESULT_OK is set before finish() so the caller
     * receives the data, and this ends the selection.
     */
    fun setResult(item: SelectedItem) {
        val chatSid = SidManager2.getInstance().getChatSid(MucSdk.uid(), item.uniqueKey())
        val data = Intent().apply {
            putExtra("uid", item.uniqueKey())
            putExtra("sid", chatSid)
        }
        context().setResult(Activity.RESULT_OK, data)
        context().finish()
    }
}
